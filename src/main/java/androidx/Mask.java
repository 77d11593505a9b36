/*
 * Strips masked text down to its digits and lays digits back over a pattern as the user types.
 * watcher reformats the field after every change, using the shorter pattern until the digits
 * outgrow its slots and the longer one after that. A flag keeps its own setText from reformatting
 * a second time.
 */
package androidx;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Input masks: '#' takes a digit, any other character is written as it stands once a digit follows.
 */
public final class Mask {

    private Mask() {
    }

    /** The digits of a masked text, without the mask. */
    public static String unmask(String text) {
        return text.replaceAll("[^0-9]", "");
    }

    /**
     * Formats what is typed into field with mask, or with longerMask once the digits outgrow mask.
     */
    public static TextWatcher watcher(String mask, String longerMask, EditText field) {
        // room is the number of digit slots in mask; for example "(##) ####-####" has 10, so an
        // 11th digit switches to longerMask and 10 or fewer stay on mask.
        int room = mask.replaceAll("[^#]", "").length();
        return new TextWatcher() {
            private boolean updating;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // setText below fires afterTextChanged again on the same field; the flag makes
                // that nested call return at once instead of looping.
                if (updating) {
                    return;
                }
                String digits = unmask(editable.toString());
                String masked = format(digits, digits.length() > room ? longerMask : mask);
                if (!masked.equals(editable.toString())) {
                    updating = true;
                    field.setText(masked);
                    // Moves the cursor to the end, after any literal the mask has just added.
                    field.setSelection(masked.length());
                    updating = false;
                }
            }
        };
    }

    private static String format(String digits, String mask) {
        StringBuilder masked = new StringBuilder();
        int next = 0;
        // Stops at whichever runs out first, mask or digits, so trailing literals are left off and
        // digits beyond the mask are dropped: "123" on "##-##" gives "12-3", while "12" gives "12"
        // with no dash.
        for (int i = 0; i < mask.length() && next < digits.length(); i++) {
            masked.append(mask.charAt(i) == '#' ? digits.charAt(next++) : mask.charAt(i));
        }
        return masked.toString();
    }
}
