/*
 * Shows an in-app text entry panel over an Activity and hands back the typed text. The panel is an
 * edit field with OK and Cancel buttons. init must run once with the activity first; until then
 * the static doStartInput, doEndInput and doCancelInput calls do nothing, and afterwards they all
 * go to one shared instance. startInput reveals the panel and forces the soft keyboard up. OK, an
 * editor action or endInput hides the panel and passes the text to SYHelper.onEndInputMethod,
 * while Cancel, Back or cancelInput hides it and drops the text.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class InputMethod implements View.OnTouchListener, View.OnKeyListener, TextView.OnEditorActionListener{
    /**
     * Stays null until init runs, so every static entry point is a silent no-op before then.
     */
    private static InputMethod s_InputMethod = null;
    
    public static void doStartInput(String origStr, int maxlen, boolean showAsPassword){
        if(s_InputMethod != null) s_InputMethod.startInput(origStr, maxlen, showAsPassword);
    }
    
    public static void doEndInput(){
        if(s_InputMethod != null) s_InputMethod.endInput();
    }
    
    public static void doCancelInput(){
        if(s_InputMethod != null) s_InputMethod.cancelInput();
    }
    
    public static void init(Activity act){
        // Only the first call builds an instance; a later call with a different activity keeps the
        // panel on the first one.
        if(s_InputMethod == null) s_InputMethod = new InputMethod(act);
    }
    
    private EditText mEdit = null;
    private Button mBtnOK = null;
    private Button mBtnCancel = null;
    private InputMethodManager mIMM = null;

    public InputMethod(Activity act){
        LayoutInflater inflater = act.getLayoutInflater();
        // The inflated layout is laid over the activity's content, filling the window, so the ids
        // looked up below must exist in that layout.
        act.addContentView(inflater.inflate(R.layout.main, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        
        mBtnOK = (Button)act.findViewById(R.id.button1);
        mBtnOK.setOnTouchListener(this);
        mBtnCancel = (Button)act.findViewById(R.id.button2);
        mBtnCancel.setOnTouchListener(this);
        mEdit = (EditText)act.findViewById(R.id.editText1);
        mEdit.setOnKeyListener(this);
        mEdit.setOnEditorActionListener(this);
        mIMM = (InputMethodManager)act.getSystemService(Context.INPUT_METHOD_SERVICE);
        
        // The panel stays hidden until startInput shows it.
        mBtnOK.setVisibility(View.GONE);
        mBtnCancel.setVisibility(View.GONE);
        mEdit.setVisibility(View.GONE);
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acts only when the finger lifts; returning false leaves the event to the button's own
        // handling as well.
        if(event.getAction() == MotionEvent.ACTION_UP){
            if(v == mBtnOK){
                endInput();
            }else if(v == mBtnCancel){
                cancelInput();
            }
        }
        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = true;
        if(keyCode == KeyEvent.KEYCODE_ENTER){
            // Enter is not consumed here; the editor action listener finishes input
            handled = false;
        }else if(keyCode == KeyEvent.KEYCODE_BACK){
            // Cancels only on key-up, but every Back event returns true, so neither the down nor
            // the up event reaches the activity.
            if(event.getAction() == KeyEvent.ACTION_UP && v == mEdit){
                cancelInput();
            }
        }else{
            // Other keys are not consumed, so normal typing goes through.
            handled = false;
        }
        return handled;
    }
    
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if(v == mEdit){
            // Each listed action, for example Done from the soft keyboard or IME_NULL from Enter,
            // finishes input; any other action id does nothing but is still reported as handled.
            switch(actionId){
            case EditorInfo.IME_NULL:
                endInput();
                break;
            case EditorInfo.IME_ACTION_DONE:
                endInput();
                break;
            case EditorInfo.IME_ACTION_GO:
                endInput();
                break;
            case EditorInfo.IME_ACTION_NEXT:
                endInput();
                break;
            case EditorInfo.IME_ACTION_NONE:
                endInput();
                break;
            case EditorInfo.IME_ACTION_SEARCH:
                endInput();
                break;
            case EditorInfo.IME_ACTION_SEND:
                endInput();
                break;
            }
            handled = true;
        }
        return handled;
    }

    private void showInput(String origStr, int maxlen, boolean showAsPassword){
        mEdit.setVisibility(View.VISIBLE);
        mBtnOK.setVisibility(View.VISIBLE);
        mBtnCancel.setVisibility(View.VISIBLE);
        mEdit.requestFocus();
        mEdit.setText(origStr);
        // A maxlen of zero or less sets no filter, so a length filter from an earlier call stays
        // in force.
        if(maxlen > 0) mEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxlen) });
        // The password variation masks the characters; without it this is plain text.
        mEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT | (showAsPassword ? EditorInfo.TYPE_TEXT_VARIATION_PASSWORD : 0));
        // Puts the cursor after the preset text, so with "abc" it sits at 3.
        mEdit.setSelection(mEdit.getText().length());
        mIMM.showSoftInput(mEdit, InputMethodManager.SHOW_FORCED);
    }
    
    private String hideInput(){
        // The keyboard is hidden using the field's window token before the field is set to GONE.
        mIMM.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
        mEdit.clearFocus();
        mEdit.setVisibility(View.GONE);
        mBtnOK.setVisibility(View.GONE);
        mBtnCancel.setVisibility(View.GONE);
        // The text is read before the field is cleared, so the next startInput begins only with
        // its own origStr.
        String str = mEdit.getText().toString();
        mEdit.setText("");
        return str;
    }
    
    protected void startInput(String origStr, int maxlen, boolean showAsPassword){
        showInput(origStr, maxlen, showAsPassword);
    }
    
    protected void endInput(){
        // The finished text goes to the helper.
        SYHelper.onEndInputMethod(hideInput());
    }
    
    protected void cancelInput(){
        // The text is discarded and nothing is reported.
        hideInput();
    }
}
