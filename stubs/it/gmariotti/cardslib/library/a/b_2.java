// Stand-in for cardslib's card, under the library's short name: a card that holds its context in v.
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
	protected Context v;

	public b_2(Context context) {
		v = context;
	}
}
