// Stand-in for the NumberPicker backport: hands on to android.widget.NumberPicker; a is the
// two-digit formatter ("05").
package net.simonvt.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Locale;

public class NumberPicker extends android.widget.NumberPicker {

    public static final Formatter a = new Formatter() {
        @Override
        public String format(int value) {
            return String.format(Locale.US, "%02d", value);
        }
    };

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
