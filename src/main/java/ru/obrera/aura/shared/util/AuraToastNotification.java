/*
 * Wraps Toast with a stored context and text. The setters and show methods return this so calls
 * can be chained. A resource id is turned into text through Aura.l with the stored context.
 */
package ru.obrera.aura.shared.util;

import android.content.Context;
import android.widget.Toast;

import ru.obrera.aura.shared.Aura;

public class AuraToastNotification{

	protected Context context;
	protected CharSequence contentText = "This is a toast notification";

	public AuraToastNotification(Context nContext){ context = nContext; }

	public AuraToastNotification setText(String nText) { contentText = nText; return this; }
	public AuraToastNotification setText(int resText) { contentText = Aura.l(context, resText); return this; }

	public AuraToastNotification show(int duration){
		// With a null context, show does nothing and still returns this.
		if(context != null){
			Toast toast = Toast.makeText(context, contentText, duration);
			toast.show();
		} return this;
	}
	public AuraToastNotification show(){ return show(Toast.LENGTH_SHORT); }
	public AuraToastNotification showShort(){ return show(Toast.LENGTH_SHORT); }
	public AuraToastNotification showLong(){ return show(Toast.LENGTH_LONG); }
}
