// Stand-in for the MaterialSearchView library, not the real library: a small working search box.
// One edit field (dark text on white); the search action or Enter submits its text to the listener.
// It starts hidden; showSearch shows it.
package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

public class MaterialSearchView extends FrameLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    private final EditText field;
    private OnQueryTextListener listener;

    public MaterialSearchView(Context context) {
        this(context, null);
    }

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        field = new EditText(context);
        field.setSingleLine(true);
        field.setInputType(InputType.TYPE_CLASS_TEXT);
        field.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        field.setHint("Search");
        field.setTextColor(0xFF212121);
        field.setHintTextColor(0xFF757575);
        field.setBackgroundColor(Color.WHITE);
        field.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                submit();
                return true;
            }
            return false;
        });
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    listener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        addView(field, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    /** Voice input is not offered. */
    public void setVoiceSearch(boolean voiceSearch) {
    }

    public void showSearch(boolean animate) {
        setVisibility(VISIBLE);
        field.requestFocus();
    }

    public void closeSearch() {
        field.clearFocus();
        setVisibility(GONE);
    }

    public boolean isSearchOpen() {
        return getVisibility() == VISIBLE;
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.listener = listener;
    }

    /** Puts the text in the field (as typing would), and submits it when submit is true. */
    public void setQuery(CharSequence query, boolean submit) {
        field.setText(query);
        field.setSelection(field.length());
        if (submit) {
            submit();
        }
    }

    /** A blank query is not submitted. */
    private void submit() {
        String query = field.getText().toString();
        if (listener != null && TextUtils.getTrimmedLength(query) > 0) {
            listener.onQueryTextSubmit(query);
        }
    }
}
