// Stand-in for an outside colour picker library: a dialog of colour buttons in columns, with
// extra buttons below them.
package color.picker.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerDialog {

    public interface OnColorChosenListener {
        void onColorChosen(int position, int color);

        void onCancel();
    }

    public interface OnButtonClickListener {
        void onButtonClick(View view, int colorCode, int index);
    }

    private final Context context;
    private final List<String> buttonTexts = new ArrayList<>();
    private final List<OnButtonClickListener> buttonListeners = new ArrayList<>();
    private int[] colors = new int[0];
    private String title;
    private boolean roundButtons;
    private boolean cancelable = true;
    private int columns = 5;
    private OnColorChosenListener listener;
    private AlertDialog dialog;

    public ColorPickerDialog(Context context) {
        this.context = context;
    }

    public ColorPickerDialog setColors(int... colors) {
        this.colors = colors;
        return this;
    }

    public ColorPickerDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ColorPickerDialog setRoundButtons(boolean roundButtons) {
        this.roundButtons = roundButtons;
        return this;
    }

    public ColorPickerDialog setColumns(int columns) {
        this.columns = columns;
        return this;
    }

    public ColorPickerDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public ColorPickerDialog setOnColorChosenListener(OnColorChosenListener listener) {
        this.listener = listener;
        return this;
    }

    public ColorPickerDialog addButton(String text, OnButtonClickListener buttonListener) {
        buttonTexts.add(text);
        buttonListeners.add(buttonListener);
        return this;
    }

    public void show() {
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < colors.length; i++) {
            if (i % columns == 0) {
                row = new LinearLayout(context);
                content.addView(row);
            }
            final int position = i;
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(roundButtons ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
            shape.setColor(colors[i]);
            View colorButton = new View(context);
            colorButton.setBackground(shape);
            colorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (listener != null) listener.onColorChosen(position, colors[position]);
                }
            });
            row.addView(colorButton, new LinearLayout.LayoutParams(size, size));
        }
        for (int i = 0; i < buttonTexts.size(); i++) {
            final int index = i;
            Button button = new Button(context);
            button.setText(buttonTexts.get(i));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buttonListeners.get(index).onButtonClick(view, 0, index);
                }
            });
            content.addView(button);
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(content)
                .setCancelable(cancelable)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (listener != null) listener.onCancel();
                    }
                })
                .create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }
}
