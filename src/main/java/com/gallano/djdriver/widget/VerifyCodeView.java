/*
 * A four-digit code input built from a hidden-cursor EditText laid over four TextViews. Each text
 * change copies the EditText content into editContent. It notifies the listener of complete or
 * incomplete input, then spreads the first four characters across the digit boxes.
 */
package com.gallano.djdriver.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallano.djdriver.R;

public class VerifyCodeView extends RelativeLayout {

    private EditText inputEdit;
    /**
     * One box per code position, filled from the four view ids in the constructor.
     */
    private TextView[] digitViews;   //  numerals
    /**
     * Static and shared by all instances. It must match the four ids assigned below, or the array
     * indexing fails.
     */
    private static int codeLength = 4;          //  the length of verify code
    private String editContent;
    private InputCompleteListener inputListener;

    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = inflate(context, R.layout.layout_verify_code_view, this);
        digitViews = new TextView[codeLength];
        digitViews[0] = view.findViewById(R.id.vcv_1);
        digitViews[1] = view.findViewById(R.id.vcv_2);
        digitViews[2] = view.findViewById(R.id.vcv_3);
        digitViews[3] = view.findViewById(R.id.vcv_4);
        inputEdit = view.findViewById(R.id.edt);
        // The EditText takes the keyboard input while the digit boxes show it, so its own caret is
        // hidden.
        inputEdit.setCursorVisible(false);
        addTextWatcher();
    }

    private void addTextWatcher(){
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Before the first change editContent is null, so getEditContent returns null
                // until text is entered.
                editContent = inputEdit.getText().toString();
                if(inputListener != null) {
                    // Input longer than four characters also counts as complete, though only the
                    // first four are shown.
                    if (editContent.length() >= codeLength) {
                        inputListener.onComplete();
                    } else {
                        inputListener.onIncomplete();
                    }
                }
                // For the input "12" the boxes become "1", "2", "", "", which clears any boxes
                // left over from a deletion.
                for(int i=0; i<codeLength; i++){
                    if(i < editContent.length()){
                        digitViews[i].setText(String.valueOf(editContent.charAt(i)));
                    }else{
                        digitViews[i].setText("");
                    }
                }
            }
        });
    }

    public String getEditContent() {
        return editContent;
    }

    //outer interface
    public void setInputCompleteListener(InputCompleteListener inputCompleteListener){
        // Only one listener is held, and a new call replaces it. Passing null stops the
        // notifications, but the digit boxes still update.
        inputListener = inputCompleteListener;
    }

    public interface InputCompleteListener{
        void onComplete();
        void onIncomplete();
    }

}
