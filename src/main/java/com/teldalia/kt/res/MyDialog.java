/*
 * Builds one reusable custom dialog whose content depends on which factory method is called: a
 * text-entry prompt, a message with OK and Cancel, a notice with a single OK that closes itself,
 * or a multi-select list of week days. Each createDialog or createWeekDialog call sets the content
 * view, wires the buttons and returns this, so a caller can chain it before show(). OK and Cancel
 * taps are passed to the OnMyDialogListener given to setMyDialogListener, and the caller then
 * reads results through getEditText or getMap. The week variants share one map between the caller,
 * the click handler, the nested adapter and weeklist, and toggle day entries in it in place.
 */
package com.teldalia.kt.res;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyDialog extends Dialog {
	
    /**
     * Selection state of the week dialogs. It starts as an empty map and is then replaced by the
     * caller's own map in createDialog(String, Map) or createWeekDialog. Keys are day labels from
     * the string array; a value of 1 shows the row's tick and 0 hides it.
     */
    public Map<String, Integer> weeklist = new HashMap<String, Integer>();
    private Context mContext;
    /**
     * Receives OK and Cancel taps. Every factory except the three-string one calls it directly, so
     * it must be set with setMyDialogListener before the user taps a button, or the tap throws
     * NullPointerException.
     */
    OnMyDialogListener mMyDialogListener;
    /**
     * 编辑文本
     */
    private EditText mEditContent;
    /**
     * Trimmed content of the edit box. It is refreshed only when OK is tapped in the text-entry
     * dialog or when getEditText runs, and it stays null until then.
     */
    public String mEditText;
    /**
     * Whole-string pattern: 0 to 60 characters, each an ASCII letter, a digit or a CJK ideograph
     * from U+4E00 to U+9FA5. For example "Room12" matches, "Room 12" fails on the space, and a
     * 61-character name fails on length.
     */
    public static String mStringRegExp = "^[a-zA-Z0-9\u4E00-\u9FA5]{0,60}$";

    /**
     * Only stores the context and applies the CustomProgressDialog style; no layout exists until a
     * create method runs.
     */
    public MyDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        mContext = context;
    }


    /**
     * Text-entry variant on the dialog_markerdrag layout: the message text is hidden and the edit
     * box is shown in its place. This is the only method that assigns mEditContent, so
     * getEditText, setEditText, setEditTextLenght and setEditTextHint throw NullPointerException
     * unless it ran first.
     */
    public MyDialog createDialog(String title) {
        this.setContentView(R.layout.dialog_markerdrag);
        Utils.setParams(getWindow().getAttributes(), mContext, 0.9);
        // 标题
        TextView hint_title = (TextView) this
                .findViewById(R.id.hint_markerdrag_title);
        //内容
        TextView hint_content = (TextView) this
                .findViewById(R.id.hint_markerdrag_content);
        //编辑文本
        mEditContent = (EditText) this.findViewById(R.id.edit_dialog_content);
        mEditContent.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);  //屏蔽回车时的快捷按钮
        mEditContent.setHorizontallyScrolling(false);  // 自动换行
        // 确定
        TextView hint_ok = (TextView) this
                .findViewById(R.id.hint_markerdrag_ok);
        // 取消
        TextView hint_cancel = (TextView) this
                .findViewById(R.id.hint_markerdrag_cancel);
        // Order matters: setCancelable(false) near the end of this method runs after this call and
        // clears the cancelable flag that this call turns on, so the outside touch does not cancel
        // the dialog.
        this.setCanceledOnTouchOutside(true);
        // 内容隐藏
        hint_content.setVisibility(View.GONE);
        // 编辑框显示
        mEditContent.setVisibility(View.VISIBLE);
        hint_title.setText(title);
        // 确定回调
        hint_ok.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Stored before doOk runs, so the listener can read the trimmed text from
                // mEditText.
                mEditText = mEditContent.getText().toString().trim();
                mMyDialogListener.doOk();
            }
        });
        // 取消回调
        hint_cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                mMyDialogListener.doCancel();
            }
        });

        /**
         * 编辑文本监听
         */
        mEditContent.addTextChangedListener(new TextWatcher() {

            // Only afterTextChanged does any work; this callback and beforeTextChanged are empty.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim() != null && s.toString().trim() != "") {
                    // Empty or whitespace-only input returns here, so clearing the box never
                    // raises the warning.
                    if (s.toString().trim() != null && s.toString().trim().length() > 0) {
                    } else {
                        return;
                    }
                    // The untrimmed text is tested, so trailing spaces fail the pattern even
                    // though OK trims them: "abc " shows the toast, "abc" does not. The toast
                    // neither changes nor rejects the text, and it appears again after every edit
                    // while the text stays invalid.
                    if (!PersonNameRegExp(s.toString())) {
                        Toast.makeText(mContext, mContext.getString(R.string.position_editname_hint), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        this.setCancelable(false);
        return this;
    }

    /**
     * 编辑文本同步正则
     */
    public static boolean PersonNameRegExp(String str) {
        // The pattern is compiled on every call. matches() requires the whole string to fit, not
        // just a part of it.
        Pattern p = Pattern.compile(mStringRegExp);
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * 获取对话框EDIT文本
     * 更新一下EDittext内容，以免获取不到值
     */
    public String getEditText() {
        mEditText = mEditContent.getText().toString().trim();
        if (mEditText == null) {
            return null;
        }
        return mEditText;
    }

    /**
     * 设置对话框EDIT文本的默认值
     */
    public void setEditText(String pName) {
        mEditContent.setText(pName);
        // Puts the cursor at the trimmed length, which is the end when pName has no surrounding
        // spaces. "ab" puts it at 2; " ab" also gives 2, which is just before the b.
        mEditContent.setSelection(mEditContent.getText().toString().trim().length());
    }

    /**
     * 限制输入框字数
     */
    public void setEditTextLenght(int number) {
        // Replaces any filters already on the box with this single LengthFilter, which drops
        // characters typed past number; 0 blocks all input. The pattern check caps names at 60 on
        // its own, so a larger number still lets the warning appear past 60 characters.
        mEditContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(number)});
    }

    /**
     * 设置hint文本
     */
    public void setEditTextHint(String text) {
        SpannableString spannable = new SpannableString(text);
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(15, true); //true表示单位是dp
        // The span covers the whole hint, so only the hint is drawn at 15 dp while typed text
        // keeps the view's own size.
        spannable.setSpan(span, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEditContent.setHint(new SpannedString(spannable));
    }

    /**
     * Two-button message variant on the same dialog_markerdrag layout, keeping the layout's own
     * button labels. It never assigns mEditContent, so the edit-text accessors need the
     * single-argument variant.
     */
    public MyDialog createDialog(String title, String content) {
        this.setContentView(R.layout.dialog_markerdrag);
        Utils.setParams(getWindow().getAttributes(), mContext, 0.9);
        // 标题
        TextView hint_title = (TextView) this
                .findViewById(R.id.hint_markerdrag_title);
        TextView hint_content = (TextView) this
                .findViewById(R.id.hint_markerdrag_content);
        TextView hint_ok = (TextView) this
                .findViewById(R.id.hint_markerdrag_ok);
        TextView hint_cancel = (TextView) this
                .findViewById(R.id.hint_markerdrag_cancel);
        this.setCanceledOnTouchOutside(true);
        hint_content.setText(content);
        hint_title.setText(title);

        hint_ok.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                mMyDialogListener.doOk();

            }
        });
        hint_cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                mMyDialogListener.doCancel();
            }
        });

        this.setCancelable(false);
        return this;
    }
    /**
     * Single-button notice on the dialog_ok layout. OK dismisses the dialog itself and calls no
     * listener, so this variant works without setMyDialogListener.
     */
    public MyDialog createDialog(String title, String content, String okHint) {
        this.setContentView(R.layout.dialog_ok);
        Utils.setParams(getWindow().getAttributes(), mContext, 0.9);
        // 标题
        TextView hint_title = (TextView) this
                .findViewById(R.id.dialog_ok_title);
        TextView hint_content = (TextView) this
                .findViewById(R.id.dialog_ok_content);
        TextView hint_ok = (TextView) this
                .findViewById(R.id.dialog_ok_ok);
        this.setCanceledOnTouchOutside(true);
        hint_content.setText(content);
        hint_title.setText(title);
        hint_ok.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                MyDialog.this.dismiss();
            }
        });

        this.setCancelable(false);
        return this;
    }

    /**
     * Same as the two-string message variant, but relabels OK and Cancel with okHint and
     * canelHint.
     */
    public MyDialog createDialog(String title, String content, String okHint, String canelHint) {
        this.setContentView(R.layout.dialog_markerdrag);
        Utils.setParams(getWindow().getAttributes(), mContext, 0.9);
        // 标题
        TextView hint_title = (TextView) this
                .findViewById(R.id.hint_markerdrag_title);
        TextView hint_content = (TextView) this
                .findViewById(R.id.hint_markerdrag_content);
        TextView hint_ok = (TextView) this
                .findViewById(R.id.hint_markerdrag_ok);
        TextView hint_cancel = (TextView) this
                .findViewById(R.id.hint_markerdrag_cancel);
        this.setCanceledOnTouchOutside(true);
        hint_content.setText(content);
        hint_title.setText(title);
        hint_ok.setText(okHint);
        hint_cancel.setText(canelHint);
        hint_ok.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                mMyDialogListener.doOk();

            }
        });
        hint_cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                mMyDialogListener.doCancel();
            }
        });

        this.setCancelable(false);
        return this;
    }

    /**
     * 创建星期选择DIALOG（week_text）
     *
     * @param title 标题
     * @param selelist 选中的项的hash集合
     */
    public MyDialog createDialog(String title,
                                 final Map<String, Integer> selelist) {
        // Week selection variant using the week_text array. selelist becomes the live state shared
        // with the adapter and weeklist; it is held by reference, so the caller's map changes as
        // days are tapped. selelist must not be null, because the empty branch below calls put on
        // it.
        this.setContentView(R.layout.dialog_list);
        Utils.setParams(getWindow().getAttributes(), mContext, 0.9);
        // 标题
        TextView hint_title = (TextView) this
                .findViewById(R.id.dialog_list_title);
        hint_title.setText(title);
        // 列表
        ListView list = (ListView) this.findViewById(R.id.dialog_list);
        ((LinearLayout) this.findViewById(R.id.dialoglist_bottom))
                .setVisibility(View.VISIBLE);
        // The no-flag adapter reads the same week_text array as mWeeks below, so a list position
        // and a map key name the same day.
        final DialogAdapter mDialogAdapter = new DialogAdapter(mContext);
        list.setAdapter(mDialogAdapter);
        // Draws the initial ticks from the caller's map before any tap.
        mDialogAdapter.setIndex(selelist);
        weeklist = selelist;
        final String[] mWeeks = mContext.getResources().getStringArray(R.array.week_text);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Tap rule: in a non-empty map, a day stored as 0 becomes 1, a day stored as 1
                // becomes 0, and a day not yet present is added as 1. An empty map instead gets
                // the tapped day as 0, so with {} a tap on position 2 stores {mWeeks[2]=0} and its
                // tick stays hidden.
                if (selelist != null && selelist.size() > 0) {
                    if (selelist.containsKey(mWeeks[position])) {
                        if (selelist.get(mWeeks[position]) == 0) {
                            selelist.remove(mWeeks[position]);
                            selelist.put(mWeeks[position], 1);
                        } else if (selelist.get(mWeeks[position]) == 1) {
                            selelist.remove(mWeeks[position]);
                            selelist.put(mWeeks[position], 0);
                        }
                    } else {
                        selelist.put(mWeeks[position], 1);
                    }
                } else {
                    selelist.put(mWeeks[position], 0);

                }
                // setIndex calls notifyDataSetChanged, so the list redraws with the changed ticks.
                mDialogAdapter.setIndex(selelist);
                weeklist = selelist;
            }
        });
        // 取消
        TextView hint_cancel = (TextView) this
                .findViewById(R.id.dialoglist_cancel);
        // Both buttons only call the listener; neither one dismisses the dialog here.
        hint_cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                mMyDialogListener.doCancel();
            }
        });
        // 确定
        TextView hint_ok = (TextView) this.findViewById(R.id.dialoglist_ok);
        hint_ok.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                mMyDialogListener.doOk();
            }
        });
        // Unlike the other variants, the week dialogs call neither setCancelable nor
        // setCanceledOnTouchOutside, so those settings stay as they were.
        return this;
    }

    /**
     * 创建星期选择DIALOG（week_text2）
     *
     * @param title 标题
     * @param selelist 选中的项的hash集合
     */
    public MyDialog createWeekDialog(String title,
                                     final Map<String, Integer> selelist) {
        // Same toggle dialog as the week_text variant, but labels and keys come from week_text2.
        // The flag constructor is used so that the adapter reads that same array.
        this.setContentView(R.layout.dialog_list);
        Utils.setParams(getWindow().getAttributes(), mContext, 0.9);
        // 标题
        TextView hint_title = (TextView) this
                .findViewById(R.id.dialog_list_title);
        hint_title.setText(title);
        // 列表
        ListView list = (ListView) this.findViewById(R.id.dialog_list);
        ((LinearLayout) this.findViewById(R.id.dialoglist_bottom))
                .setVisibility(View.VISIBLE);
        final DialogAdapter mDialogAdapter = new DialogAdapter(mContext, true);
        list.setAdapter(mDialogAdapter);
        mDialogAdapter.setIndex(selelist);
        weeklist = selelist;
        final String[] mWeeks = mContext.getResources().getStringArray(R.array.week_text2);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                if (selelist != null && selelist.size() > 0) {
                    if (selelist.containsKey(mWeeks[position])) {
                        if (selelist.get(mWeeks[position]) == 0) {
                            selelist.remove(mWeeks[position]);
                            selelist.put(mWeeks[position], 1);
                        } else if (selelist.get(mWeeks[position]) == 1) {
                            selelist.remove(mWeeks[position]);
                            selelist.put(mWeeks[position], 0);
                        }
                    } else {
                        selelist.put(mWeeks[position], 1);
                    }
                } else {
                    selelist.put(mWeeks[position], 0);

                }
                mDialogAdapter.setIndex(selelist);
                weeklist = selelist;
            }
        });
        // 取消
        TextView hint_cancel = (TextView) this
                .findViewById(R.id.dialoglist_cancel);
        hint_cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                mMyDialogListener.doCancel();
            }
        });
        // 确定
        TextView hint_ok = (TextView) this.findViewById(R.id.dialoglist_ok);
        hint_ok.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                mMyDialogListener.doOk();
            }
        });
        return this;
    }

    /**
     * Returns the shared map itself, so later taps keep changing what the caller holds. It is null
     * only when a week dialog was created with a null map.
     */
    public Map<String, Integer> getMap() {
        if (weeklist == null) {
            return null;
        } else {
            return weeklist;
        }
    }

    /**
     * One row per label in its array, with the tick state read from the map given to setIndex.
     * getItem and getItemId return null and 0; the click listener works by position instead.
     */
    public class DialogAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        /**
         * The empty default is replaced on the first setIndex call, which both week dialogs make
         * right after creating the adapter.
         */
        public Map<String, Integer> weeklist = new HashMap<String, Integer>();
        private String[] mWeeks;

        public DialogAdapter(Context context) {
            super();
            this.context = context;
            mWeeks = context.getResources().getStringArray(R.array.week_text);
        }

        /**
         * Picking this overload loads week_text2 instead of week_text, whatever the flag.
         */
        public DialogAdapter(Context context, boolean isWeeks2) {
            super();
            this.context = context;
            mWeeks = context.getResources().getStringArray(R.array.week_text2);
        }

        /**
         * Takes the map by reference and triggers a redraw. A null map is accepted and leaves the
         * icon visibility untouched.
         */
        public void setIndex(Map<String, Integer> weeklist) {
            this.weeklist = weeklist;

            notifyDataSetChanged();

        }

        @Override
        public int getCount() {
            // The row count is the array length, however many days the map holds.
            return mWeeks.length;

        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A holder is built on every call but is only kept when a new row is inflated;
            // recycled rows reuse the holder stored in their tag.
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.dialog_list_item2,
                        null);

                holder.itemName = (TextView) convertView
                        .findViewById(R.id.dialog_week_name);
                holder.itemIcon1 = (ImageView) convertView
                        .findViewById(R.id.dialog_week_select);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }
            // Visibility changes only for a day stored as exactly 1 or 0. With an empty map or a
            // missing key, the icon keeps the state the row already had, which for a recycled row
            // is the state of the day it showed before.
            if (weeklist != null && weeklist.size() > 0) {

                // equals on Integer.valueOf compares against a missing key's null without unboxing
                // it.
                if (Integer.valueOf(1).equals(weeklist.get(mWeeks[position]))) {
                    holder.itemIcon1.setVisibility(View.VISIBLE);
                } else if (Integer.valueOf(0).equals(weeklist.get(mWeeks[position]))) {
                    holder.itemIcon1.setVisibility(View.INVISIBLE);
                }

            }

            holder.itemName.setText(mWeeks[position]);
            return convertView;

        }

    }

    /**
     * Caches a row's label and tick icon, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView itemName;
        ImageView itemIcon1;
    }

    public void setMyDialogListener(
            OnMyDialogListener mlistener) {
        this.mMyDialogListener = mlistener;
    }

    /**
     * 屏蔽返回键
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns false without calling super, so Dialog's own Back handling is skipped;
        // every other key gets the default behavior.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Callbacks for the two buttons. The button handlers never dismiss the dialog, so dismissing
     * is left to the implementation.
     */
    public interface OnMyDialogListener { // 创建一个回调的接口,并定义两个接口方法
        public abstract void doOk();

        public abstract void doCancel();

    }
}
