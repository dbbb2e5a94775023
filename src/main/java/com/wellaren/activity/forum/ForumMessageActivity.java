package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** Opens with the extras it is given; the screen itself is not part of this app yet. */
public class ForumMessageActivity extends AppCompatActivity {
}
