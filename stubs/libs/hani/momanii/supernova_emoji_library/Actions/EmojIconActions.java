// Stand-in for SuperNova-Emoji EmojIconActions (JitPack only): the emoji button toggles a popup grid of emoji (the
// Unicode emoticons block) that inserts the picked one at the cursor; the keyboard listener follows the root view's height.
package hani.momanii.supernova_emoji_library.Actions;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;
import java.util.ArrayList;
import java.util.List;

public class EmojIconActions {
    public interface KeyboardListener {
        void onKeyboardOpen();

        void onKeyboardClose();
    }

    private final Context context;
    private final View rootView;
    private final EmojiconEditText editText;
    private final ImageView emojiButton;
    private int keyboardIcon, smileyIcon;
    private PopupWindow popup;
    private KeyboardListener keyboardListener;
    private boolean keyboardOpen;

    public EmojIconActions(Context context, View rootView, EmojiconEditText editText, ImageView emojiButton) {
        this.context = context;
        this.rootView = rootView;
        this.editText = editText;
        this.emojiButton = emojiButton;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int full = rootView.getRootView().getHeight();
            boolean open = full > 0 && full - r.bottom > full / 4;
            if (open == keyboardOpen) return;
            keyboardOpen = open;
            if (keyboardListener == null) return;
            if (open) keyboardListener.onKeyboardOpen();
            else keyboardListener.onKeyboardClose();
        });
    }

    public void setIconsIds(int keyboardIconId, int smileyIconId) {
        keyboardIcon = keyboardIconId;
        smileyIcon = smileyIconId;
        emojiButton.setImageResource(popup != null && popup.isShowing() ? keyboardIcon : smileyIcon);
    }

    public void setKeyboardListener(KeyboardListener listener) { keyboardListener = listener; }

    public void ShowEmojIcon() {
        emojiButton.setOnClickListener(v -> {
            if (popup != null && popup.isShowing()) popup.dismiss();
            else showPopup();
        });
    }

    private void showPopup() {
        List<String> emoji = new ArrayList<>();
        // Only the emoticons block is offered, 80 faces from U+1F600 to U+1F64F, with none of the
        // category tabs, recents or backspace key of the library's popup.
        for (int cp = 0x1F600; cp <= 0x1F64F; cp++) emoji.add(new String(Character.toChars(cp)));
        GridView grid = new GridView(context);
        grid.setNumColumns(8);
        grid.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, emoji));
        grid.setOnItemClickListener((parent, view, position, id) -> {
            int a = Math.max(editText.getSelectionStart(), 0), b = Math.max(editText.getSelectionEnd(), 0);
            editText.getText().replace(Math.min(a, b), Math.max(a, b), emoji.get(position));
        });
        popup = new PopupWindow(grid, ViewGroup.LayoutParams.MATCH_PARENT, (int) (250 * context.getResources().getDisplayMetrics().density), false);
        popup.setOnDismissListener(() -> { if (smileyIcon != 0) emojiButton.setImageResource(smileyIcon); });
        popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        if (keyboardIcon != 0) emojiButton.setImageResource(keyboardIcon);
    }
}
