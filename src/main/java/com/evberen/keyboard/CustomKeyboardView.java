/*
 * Renders an on-screen keyboard as a vertical RecyclerView of rows, with each row a horizontal
 * RecyclerView of keys taken from an android Keyboard's key list. loadKeyboard stores the keys,
 * sets per-type row bounds in initializeRows and attaches a KeyboardAdapter. As each row is bound,
 * getRowKeys cuts the next run of keys and moves the shared startIndex/endIndex window forward, so
 * rows come out right only when each is bound once, in order. Releasing the D-pad centre on a key
 * either flips letter case or switches between the character and special sets on rows already on
 * screen, or passes the key to the OnKeyClickListener.
 */
package com.evberen.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.Calendar;
import java.util.List;

/**
 * Holds one keyboard at a time: each loadKeyboard call replaces the key list, row window and
 * adapter, and KeyboardHelper reuses one instance across all types.
 */
class CustomKeyboardView extends RecyclerView {
    private final String TAG = CustomKeyboardView.class.getSimpleName();
    private Context mContext;
    /**
     * Flipped by toggleKeyCase after each pass; false means the labels are shown as loaded, so the
     * next toggle upper-cases them.
     */
    private boolean areKeysCapital = false;
    /**
     * True while rows 0-3 show labels from mSpecialKeys; toggleSpecialCase reads it to choose the
     * direction and flips it once all four rows are done.
     */
    private boolean areKeysSpecial = false;
    private boolean isKeyPressed = false;
    /**
     * Number of rows the outer adapter reports, set per type in initializeRows; it has to match
     * the number of slices getRowKeys can cut for that type.
     */
    private int rowCount;

    private Drawable keyDrawable;

    private Resources resources;

    /**
     * mKeys holds every key of the loaded Keyboard; mSpecialKeys and mCharKeys are loaded only for
     * QWERTY and EMAIL and feed toggleSpecialCase.
     */
    private List<Keyboard.Key> mKeys, mSpecialKeys, mCharKeys, mModifierKeys;

    private KeyboardHelper.OnKeyClickListener onKeyClickListener;

    private KeyboardAdapter keyboardAdapter;

    private int keyboardType;

    /**
     * Half-open window [startIndex, endIndex) into the key list for the next row: initializeRows
     * seeds it, getRowKeys moves it after every row, and toggleSpecialCase resets and reuses it.
     */
    private int startIndex, endIndex;

    private LinearLayoutManager linearLayoutManager;

    /**
     * Labels for the year row being built: getRowKeys gives each call a new array of three, and
     * each row's KeyAdapter keeps its own and shows years[position] instead of the key label.
     */
    int[] years = new int[3];

    /**
     * Year shown on the next year key; getRowKeys increments it once per label, so the count
     * carries on from row to row.
     */
    private int currentYear;

    CustomKeyboardView(Context context, KeyboardHelper.OnKeyClickListener listener) {
        super(context);
        mContext = context;
        resources = getResources();
        // The vertical manager stacks the rows; both toggles reach row views through its
        // getChildAt, which indexes the rows currently attached.
        linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        try {
            onKeyClickListener = listener;
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }
        setLayoutManager(linearLayoutManager);
    }

    void setKeyDrawable(Drawable keyDrawable) {
        this.keyDrawable = keyDrawable;
    }

    /**
     * Resets the row window and row count in initializeRows before the new adapter makes the rows
     * bind again from row 0. It returns this so KeyboardHelper can hand back the same view.
     */
    CustomKeyboardView loadKeyboard(int keyboardType, Keyboard keyboard) {
        this.keyboardType = keyboardType;
        mKeys = keyboard.getKeys();

        // Only the year keyboard needs the current year, read from the device clock; other types
        // leave currentYear as it was.
        if (keyboardType == KeyboardHelper.KB_YEAR) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            currentYear = calendar.get(Calendar.YEAR);
        }

        initializeRows();
        keyboardAdapter = new KeyboardAdapter(mContext);
        setAdapter(keyboardAdapter);
        return this;
    }

    /**
     * Seeds the first row's window and the row count for each type, and for QWERTY and EMAIL loads
     * the character and special key sets. An unknown type leaves all three values from the
     * previous load.
     */
    private void initializeRows() {
        switch (keyboardType) {
            case KeyboardHelper.KB_NUMERIC:
                startIndex = 0;
                endIndex = 3;
                rowCount = 4;
                break;
            case KeyboardHelper.KB_QWERTY:
                startIndex = 0;
                endIndex = 10;
                rowCount = 5;
                mSpecialKeys = new Keyboard(mContext, R.xml.special_character_keys).getKeys();
                mCharKeys = new Keyboard(mContext, R.xml.character_keys).getKeys();
                break;
            case KeyboardHelper.KB_EMAIL:
                startIndex = 0;
                endIndex = 10;
                rowCount = 6;
                mSpecialKeys = new Keyboard(mContext, R.xml.special_character_keys).getKeys();
                mCharKeys = new Keyboard(mContext, R.xml.character_keys).getKeys();
                break;
            case KeyboardHelper.KB_MONTH:
                startIndex = 0;
                endIndex = 3;
                rowCount = 4;
                break;
            case KeyboardHelper.KB_YEAR:
                startIndex = 0;
                endIndex = 3;
                rowCount = 4;
                break;
            case KeyboardHelper.KB_SEARCH:
                startIndex = 0;
                endIndex = 19;
                rowCount = 3;
                break;
            default:
                break;
        }
    }

    /**
     * Returns the key slice for one row and moves the window on, so each call depends on the one
     * before. For NUMERIC, rows 0-2 get [0,3), [3,6) and [6,9), and row 3 takes [9, size),
     * whatever count remains. An unknown type returns null.
     */
    private List<Keyboard.Key> getRowKeys(int rowIndex) {
        List<Keyboard.Key> keys = null;
        switch (keyboardType) {
            case KeyboardHelper.KB_NUMERIC:
                if (rowIndex < 3) {
                    keys = mKeys.subList(startIndex, endIndex);
                } else {
                    keys = mKeys.subList(startIndex, mKeys.size());
                }
                startIndex = endIndex;
                endIndex += 3;
                break;
            case KeyboardHelper.KB_QWERTY:
                // QWERTY rows 0-2 take ten keys each, [0,10), [10,20) and [20,30); row 3 takes the
                // nine keys [30,39) and row 4 everything from 39 on. subList throws if the layout
                // has fewer than 39 keys.
                if (rowIndex < 3) {
                    keys = mKeys.subList(startIndex, endIndex);
                } else if (rowIndex == 3) {
                    keys = mKeys.subList(30, 39);
                } else if (rowIndex == 4) {
                    keys = mKeys.subList(39, mKeys.size());
                }
                startIndex = endIndex;
                endIndex += 10;
                break;
            case KeyboardHelper.KB_EMAIL:
                // EMAIL cuts its first four rows like QWERTY, then row 4 is the three keys [39,42)
                // and row 5 the rest.
                if (rowIndex < 3) {
                    keys = mKeys.subList(startIndex, endIndex);
                } else if (rowIndex == 3) {
                    keys = mKeys.subList(30, 39);
                } else if (rowIndex == 4) {
                    keys = mKeys.subList(39, 42);
                } else if (rowIndex == 5) {
                    keys = mKeys.subList(42, mKeys.size());
                }
                startIndex = endIndex;
                endIndex += 10;
                break;
            case KeyboardHelper.KB_MONTH:
                // Three keys per row over four rows, so the month rows use keys 0 to 11.
                keys = mKeys.subList(startIndex, endIndex);
                startIndex = endIndex;
                endIndex += 3;
                break;
            case KeyboardHelper.KB_YEAR:
                keys = mKeys.subList(startIndex, endIndex);
                startIndex = endIndex;
                endIndex += 3;
                // A fresh array per row, so the KeyAdapter built right after keeps its own three
                // labels. If the current year is Y, row 0 shows Y to Y+2, row 1 shows Y+3 to Y+5,
                // and so on up to Y+11 on row 3.
                years = new int[3];
                for (int i = 0; i < years.length; i++) {
                    years[i] = currentYear++;
                }
                break;
            case KeyboardHelper.KB_SEARCH:
                keys = mKeys.subList(startIndex, endIndex);
                startIndex = endIndex;
                endIndex += 19;
                // Row 0 is [0,19) and row 1 is [19,38); after row 1 the end jumps to the list
                // size, so row 2 takes every key from 38 on.
                if (rowIndex == 1) {
                    endIndex = mKeys.size();
                }
                break;
            default:
                break;
        }
        return keys;
    }

    /**
     * Rewrites the labels of the row views at child positions 1 to 3 only, upper-casing them when
     * areKeysCapital is false and lower-casing them otherwise, then flips the flag. It edits the
     * views already laid out, not the key lists. Any exception is printed and swallowed, and the
     * flag then stays as it was.
     */
    private void toggleKeyCase() {
        try {
            if (keyboardAdapter != null) {
                for (int i = 1; i < 4; i++) {
                    RecyclerView keyboardRow = (RecyclerView) linearLayoutManager.getChildAt(i);
                    LinearLayoutManager keyBoardLayoutManager = (LinearLayoutManager) keyboardRow.getLayoutManager();
                    for (int j = 0; j < keyBoardLayoutManager.getItemCount(); j++) {
                        View keyView = keyBoardLayoutManager.getChildAt(j);
                        KeyTextView yuppTextView = keyView.findViewById(R.id.keyLabel);
                        if (!areKeysCapital) {
                            yuppTextView.setText(yuppTextView.getText().toString().toUpperCase());
                        } else {
                            yuppTextView.setText(yuppTextView.getText().toString().toLowerCase());
                        }
                    }
                }
                areKeysCapital = !areKeysCapital;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Switches the first four rows between the character keys and the special character keys
    private void toggleSpecialCase(KeyTextView keyLabel) {
        try {
            // mSpecialKeys is set only by a QWERTY or EMAIL load, so other loads return here
            // without touching anything.
            if (keyboardAdapter != null && mSpecialKeys != null) {
                if (keyboardType != KeyboardHelper.KB_EMAIL && keyboardType != KeyboardHelper.KB_QWERTY) {
                    return;
                }
                // Starts the shared window at the first row, so the loop walks rows 0-3 as [0,10),
                // [10,20) and [20,30), then from 30 to the end of mSpecialKeys.
                startIndex = 0;
                endIndex = 10;
                if (areKeysSpecial) {
                    // The modifier key's own label names the set it will switch to: "!#$" while
                    // letters show and "abc" while specials show.
                    keyLabel.setText("!#$");
                    for (int i = 0; i < 4; i++) {
                        RecyclerView keyboardRow = (RecyclerView) linearLayoutManager.getChildAt(i);
                        LinearLayoutManager keyBoardLayoutManager = (LinearLayoutManager) keyboardRow.getLayoutManager();
                        List<Keyboard.Key> newKeys = mCharKeys.subList(startIndex, endIndex);
                        for (int j = 0; j < keyBoardLayoutManager.getItemCount(); j++) {
                            View keyView = keyBoardLayoutManager.getChildAt(j);
                            KeyTextView yuppTextView = keyView.findViewById(R.id.keyLabel);
                            // Label j of row i comes from the same index in the replacement slice,
                            // so each row needs at least as many replacement keys as it has key
                            // views.
                            yuppTextView.setText(newKeys.get(j).label);
                        }
                        startIndex = endIndex;
                        if (i == 2) {
                            endIndex = mSpecialKeys.size();
                        } else {
                            endIndex = endIndex + 10;
                        }
                    }
                    areKeysSpecial = false;
                } else {
                    if (!areKeysSpecial) {
                        keyLabel.setText("abc");
                        for (int i = 0; i < 4; i++) {
                            RecyclerView keyboardRow = (RecyclerView) linearLayoutManager.getChildAt(i);
                            LinearLayoutManager keyBoardLayoutManager = (LinearLayoutManager) keyboardRow.getLayoutManager();
                            List<Keyboard.Key> newKeys = mSpecialKeys.subList(startIndex, endIndex);
                            for (int j = 0; j < keyBoardLayoutManager.getItemCount(); j++) {
                                View keyView = keyBoardLayoutManager.getChildAt(j);
                                KeyTextView yuppTextView = keyView.findViewById(R.id.keyLabel);
                                if (!areKeysSpecial) {
                                    yuppTextView.setText(newKeys.get(j).label);
                                } else {
                                    yuppTextView.setText(yuppTextView.getText().toString().toLowerCase());
                                }
                            }
                            startIndex = endIndex;
                            if (i == 2) {
                                endIndex = mSpecialKeys.size();
                            } else {
                                endIndex = endIndex + 10;
                            }
                        }
                        areKeysSpecial = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Outer adapter with rowCount items, one per row; binding row n builds a new KeyAdapter from
     * getRowKeys(n).
     */
    private class KeyboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context mContext;

        KeyboardAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_keyboard_row, parent, false);
            return new KeyboardViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            KeyboardViewHolder _holder = (KeyboardViewHolder) holder;
            _holder.keyboardRow.setAdapter(new KeyAdapter(getRowKeys(position)));
        }

        @Override
        public int getItemCount() {
            return rowCount;
        }

        class KeyboardViewHolder extends RecyclerView.ViewHolder {
            private RecyclerView keyboardRow;

            KeyboardViewHolder(View itemView) {
                super(itemView);
                keyboardRow = itemView.findViewById(R.id.keyboardRow);
                // A horizontal manager lays one row's keys out left to right.
                keyboardRow.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            }
        }
    }

    private class KeyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<Keyboard.Key> rowKeys;
        // The year labels of this row: made by the getRowKeys call for it, just before this adapter
        private final int[] years = CustomKeyboardView.this.years;

        KeyAdapter(List<Keyboard.Key> rowKeys) {
            this.rowKeys = rowKeys;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_key, parent, false);
            return new KeyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            KeyViewHolder _holder = (KeyViewHolder) holder;
            // Focus and visibility are reset on every bind because key views are recycled, and a
            // search filler key below turns both off.
            _holder.itemView.setFocusable(true);
            _holder.itemView.setFocusableInTouchMode(true);
            _holder.itemView.setVisibility(View.VISIBLE);
            final Keyboard.Key mKey = rowKeys.get(position);
            // A key with an icon shows only the icon; otherwise it shows its text label, which for
            // YEAR is the year at the same index instead of the layout's label.
            if (mKey.icon != null) {
                _holder.keyIcon.setBackgroundDrawable(mKey.icon);
                _holder.keyIcon.setVisibility(View.VISIBLE);
            } else {
                if (keyboardType == KeyboardHelper.KB_YEAR) {
                    _holder.keyLabel.setText(years[position] + "");
                } else {
                    _holder.keyLabel.setText(mKey.label);
                }
                _holder.keyIcon.setVisibility(View.GONE);
            }
            if (keyboardType == KeyboardHelper.KB_EMAIL) {
                // Only the first code of each key is compared, here and in the key listener.
                int keyCode = mKey.codes[0];
                if (keyCode == KeyboardHelper.KEY_CODE_GMAIL_DOT_COM ||
                        keyCode == KeyboardHelper.KEY_CODE_YAHOO_DOT_COM ||
                        keyCode == KeyboardHelper.KEY_CODE_HOTMAIL_DOT_COM) {
                    // The domain shortcut keys take their label size from the key_label_size
                    // dimension.
                    _holder.keyLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.key_label_size));
                }
            } else if (keyboardType == KeyboardHelper.KB_MONTH) {
                // Month keys also show the key's text in the secondary label.
                _holder.keySupportLabel.setText(mKey.text);
                _holder.keySupportLabel.setVisibility(View.VISIBLE);
            } else if (keyboardType == KeyboardHelper.KB_SEARCH) {
                // Filler keys in search rows are made invisible, so they still take up their
                // width, and unfocusable, so D-pad focus skips them.
                if (mKey.codes[0] == KeyboardHelper.KEY_CODE_EMPTY) {
                    _holder.itemView.setFocusable(false);
                    _holder.itemView.setFocusableInTouchMode(false);
                    _holder.itemView.setVisibility(View.INVISIBLE);
                }
            }
            // Key size and one gap used on all four sides come from the key definitions in the XML
            // layout, in pixels.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mKey.width, mKey.height);
            layoutParams.setMargins(mKey.gap, mKey.gap, mKey.gap, mKey.gap);
            _holder.key_layout.setLayoutParams(layoutParams);
            // A drawable passed to setKeyDrawable replaces the layout's key background; with null
            // the layout's background stays.
            if (keyDrawable != null) {
                _holder.key_layout.setBackground(keyDrawable);
            }
        }

        @Override
        public int getItemCount() {
            return rowKeys.size();
        }

        class KeyViewHolder extends RecyclerView.ViewHolder {
            private KeyTextView keyLabel, keySupportLabel;
            private AppCompatImageView keyIcon;
            private RelativeLayout key_layout;

            KeyViewHolder(View itemView) {
                super(itemView);
                key_layout = itemView.findViewById(R.id.key_layout);
                keyIcon = itemView.findViewById(R.id.keyIcon);
                keyLabel = itemView.findViewById(R.id.keyLabel);
                keySupportLabel = itemView.findViewById(R.id.keySupportLabel);
                itemView.setOnKeyListener(new OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Any other key restores the normal background.
                        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                            // getAdapterPosition gives this key's index in rowKeys at the time of
                            // the press.
                            Keyboard.Key clickedKey = rowKeys.get(getAdapterPosition());
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                itemView.setBackground(getResources().getDrawable(R.drawable.key_press_gradient));
                                // Copies the shown text into the key, so the listener gets the
                                // label as currently displayed, for example upper-case after
                                // toggleKeyCase or a special character after toggleSpecialCase.
                                clickedKey.label = keyLabel.getText();
                                // Modifier keys are handled here and never reach the listener.
                                if (clickedKey.modifier) {
                                    if (clickedKey.codes[0] == KeyboardHelper.KEY_CODE_CAPITAL_CASE) {
                                        toggleKeyCase();
                                    } else if (clickedKey.codes[0] == KeyboardHelper.KEY_CODE_SPECIAL_CHARACTER) {
                                        toggleSpecialCase(keyLabel);
                                    }
                                } else {
                                    if (onKeyClickListener != null) {
                                        onKeyClickListener.onKeyClick(clickedKey);
                                    }
                                }
                            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                                if (clickedKey.codes[0] == KeyboardHelper.KEY_CODE_BACK_SPACE) {
                                    if (onKeyClickListener != null) {
                                        onKeyClickListener.onKeyClick(clickedKey);
                                    }
                                }
                            }
                        } else {
                            itemView.setBackground(getResources().getDrawable(R.drawable.tv_key_board_key_background));
                        }
                        // Returning false leaves the event unconsumed, so the default D-pad
                        // handling still runs.
                        return false;
                    }
                });
            }
        }
    }
}
