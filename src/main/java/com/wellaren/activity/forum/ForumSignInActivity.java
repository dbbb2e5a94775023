/*
 * Collects a user name and password and saves them through the credential store under the module
 * from ARG_MODULE_ID, without contacting the server.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumModule;
import com.yellowbee.craft.R;

/**
 * Stores the typed user name and password for the module and finishes with RESULT_OK; the account
 * screen then signs in with them, and the server judges them.
 */
public class ForumSignInActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_sign_in);
		findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ApplicationContext appContext = (ApplicationContext) getApplicationContext();
				// The extra must carry the configured module's id. getModule gives null for any
				// other id, including the default 0 of a missing extra.
				ForumModule module = appContext.forumManager.getModule(getIntent().getLongExtra("ARG_MODULE_ID", 0));
				appContext.credentialStore.setUserName(module, ((EditText) findViewById(R.id.user_name)).getText().toString());
				appContext.credentialStore.setPassword(module, ((EditText) findViewById(R.id.password)).getText().toString());
				// RESULT_OK is what passes MainActivity's request-code check and makes it reload
				// the account.
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
