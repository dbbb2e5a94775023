// Stand-in for cardslib's card with a list, under the library's short names. w() builds it: the
// header from a(), the setup b(), the rows from c(). d() is the row layout and a(row, view) binds
// a row; c_2 is a row, a_3 the default row and d_2 a row's click listener.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
	public i header;
	public List<c_2> rows;
	public boolean useProgressBar;

	public a_2(Context context) {
		super(context);
	}

	public void w() {
		header = a();
		b();
		rows = c();
	}

	protected abstract i a();

	protected abstract void b();

	protected abstract List<c_2> c();

	public abstract int d();

	public abstract View a(c_2 row, View view);

	protected void a(boolean useProgressBar) {
		this.useProgressBar = useProgressBar;
	}

	public static class c_2 {
		public d_2 listener;
	}

	public static class a_3 extends c_2 {
		public a_3(b_2 parentCard) {
		}

		public void a(d_2 listener) {
			this.listener = listener;
		}
	}

	public interface d_2 {
		void a(c_2 row);
	}
}
