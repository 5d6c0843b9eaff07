package me.zenlario.randomit.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Small alert dialogs shared by the screens.
 */
public class DialogHelper {

    /**
     * Asks for a text, starting from the given one; the result gets it when OK is pressed.
     */
    public static void showEditTextDialog(Context context, String title, String message, String text,
            final EditTextDialogResult result) {
        final EditText etText = new EditText(context);
        etText.setText(text);
        // Single line, so Enter cannot put a line break in the text.
        etText.setSingleLine();

        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setView(etText)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Called only on OK; cancel or dismiss never reaches result. The text may
                        // be empty.
                        result.getText(etText.getText().toString());
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * The listener gets BUTTON_POSITIVE for yes and BUTTON_NEGATIVE for no.
     */
    public static void showYesNoDialog(Context context, String title, String message,
            DialogInterface.OnClickListener listener) {
        // One listener serves both buttons, so it must test its which argument.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.yes, listener)
                .setNegativeButton(android.R.string.no, listener).show();
    }

    /**
     * getText receives the typed text; it is not a getter.
     */
    public interface EditTextDialogResult {
        public void getText(String text);
    }
}
