/*
 * Overlays a native text box on the activity. openEditText builds a full-screen FrameLayout that
 * holds one EditText, placed from a rect in a bottom-up coordinate space, and later calls change
 * or remove that same pair through the shared fields. Each UI change is posted with runOnUiThread,
 * so calls made after openEditText run after its build step, while getInputBox and getInputString
 * read the field directly on the calling thread. openEditText must run before the other methods,
 * since each of them dereferences m_editText. Focus, touch and text listeners handle the hint
 * color, cursor visibility and newline filtering.
 */
package jp.co.obraria.appli.android.als;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.nio.charset.Charset;

public class InputBoxController {
	EditText						m_editText;
	FrameLayout						m_editTextLayout;	
	/**
	 * When false, the text watcher strips any inserted span that contains a newline; it starts
	 * true and nothing shown changes it.
	 */
	boolean                         isWrapEnabled = true;
	/**
	 * Hint colors captured right after the hint is set and before any change, so the focus
	 * listener can restore them.
	 */
	ColorStateList 					 defaultHintTextColor;

	public void openEditText(final String hintText, final Rect rect, final int color, final int fontSize, final int alignment, final boolean isMultiLines, final int deviceW, final int deviceH, final jp.co.obraria.appli.android.als.AppActivity appActivity){
		appActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				

				m_editTextLayout = new FrameLayout(appActivity);
				// Touches on the full-screen layout around the box hide the soft keyboard and the
				// cursor; returning false lets the event pass on.
				m_editTextLayout.setOnTouchListener(new View.OnTouchListener() {
					
					public boolean onTouch(View v, MotionEvent event) {
						 InputMethodManager imm =  (InputMethodManager)appActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
						 imm.hideSoftInputFromWindow(m_editText.getWindowToken(),0);
                         m_editText.setCursorVisible(false);
						
						return false;
					}
				});
				// Height is top minus bottom, so rect.top is numerically above rect.bottom; for
				// example left 100, right 500, top 300 and bottom 200 give a 400 by 100 box.
				FrameLayout.LayoutParams lytp=new FrameLayout.LayoutParams(rect.right - rect.left,rect.top - rect.bottom);
				if (isMultiLines){
					lytp.setMargins(rect.left,0,0,rect.bottom);
				}else{
					// With gravity BOTTOM, the single-line box gets a top margin of deviceH minus
					// rect.bottom and a bottom margin of rect.bottom; for deviceH 1920 and bottom
					// 200 those are 1720 and 200.
					lytp.setMargins(rect.left,deviceH-rect.bottom,0,rect.bottom);
				}
				
				lytp.gravity=Gravity.BOTTOM;
				m_editText = new EditText(appActivity);
				m_editText.setLayoutParams(lytp);
				m_editText.setWidth(rect.right - rect.left);
				m_editText.setHeight(rect.top - rect.bottom);
				m_editText.setHint(hintText);
                defaultHintTextColor = m_editText.getHintTextColors();   // Take hint text color currently.
				m_editText.setBackgroundColor(Color.TRANSPARENT);
				m_editText.setTextColor(color);
				DisplayMetrics dm = appActivity.getResources().getDisplayMetrics();

                // Screen size in inches from pixels over dpi. For example, 1080x1920 at 480 dpi
                // gives 2.25 and 4.0, which is a diagonal of about 4.59.
                double lengthX = dm.widthPixels / dm.xdpi; 
                double lengthY = dm.heightPixels / dm.ydpi; 
                double lengthdiagonal = Math.pow(Math.pow(lengthX, 2) + Math.pow(lengthY, 2), 0.5);
				// Scales the size by density and by the diagonal over 4 inches, truncated to whole
				// pixels; fontSize 20 at density 3 with a 4.59 inch diagonal gives 20*3*4.59/4 =
				// 68.85, so 68 px.
				int adjustFontSize = (int) (fontSize * dm.density * lengthdiagonal / 4);
				
				m_editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, adjustFontSize);
				// Multi-line text starts at the top, while single-line replaces this with CENTER
				// just below.
				m_editText.setGravity(Gravity.TOP);
				if (isMultiLines == false) {
					m_editText.setMaxLines(1);
					m_editText.setSingleLine(true);
					m_editText.setGravity(Gravity.CENTER); // Single Line, center align.
				}
				// Codes 0, 1 and 2 add left, center or right to the gravity already set; any other
				// value leaves it unchanged.
				switch(alignment){
				case 0:
					m_editText.setGravity(m_editText.getGravity() | Gravity.LEFT);
					break;
				case 1:
					m_editText.setGravity(m_editText.getGravity() | Gravity.CENTER);
					break;
				case 2:
					m_editText.setGravity(m_editText.getGravity() | Gravity.RIGHT);
					break;
				}
				m_editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
                        // The hint is hidden only while an empty box has focus, and it is restored
                        // on focus loss if the box is still empty; once text exists the hint color
                        // is left as it is.
                        if (!hasFocus) {
                            if (m_editText.getText().toString().length() == 0) {
                                m_editText.setHintTextColor(defaultHintTextColor);
                            }
                        } else {
                            if (m_editText.getText().toString().length() == 0) {
                                m_editText.setHintTextColor(Color.TRANSPARENT);
                            }
                        }
					}
				});
				  
                m_editText.setOnTouchListener(new View.OnTouchListener() {
                    
                    public boolean onTouch(View v, MotionEvent event) {
                         // A touch on the box itself shows the cursor again after the layout
                         // listener hid it.
                         m_editText.setCursorVisible(true);       
                        return false;
                    }
                });	
                m_editText.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// With wrapping off, a newline in the span just inserted removes that span.
						// For example, pressing Enter gives count 1, so the one character before
						// the cursor is deleted; text set with a newline is cleared.
						if(isWrapEnabled == false){
							if(s.subSequence(start, start + count).toString().contains("\n")){
								((Editable)s).delete(start, start + count);
							}
						}
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
					}
				});
				m_editText.setLongClickable(false); // Disable edittext long click
				m_editTextLayout.addView(m_editText);			
				
				FrameLayout.LayoutParams lytpFullScreen=new FrameLayout.LayoutParams(deviceW,deviceH);
				appActivity.addContentView(m_editTextLayout,lytpFullScreen);
			}
		});
		
	}
	
	public void removeEditText(final jp.co.obraria.appli.android.als.AppActivity appActivity){
		appActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Skipped when openEditText's build step has not run yet; the fields are not
				// cleared afterwards.
				if(m_editTextLayout != null){
					// The EditText is detached and the full-screen layout removed from the content
					// view.
					m_editTextLayout.removeView(m_editText);
					((ViewGroup) m_editTextLayout.getParent()).removeView(m_editTextLayout);
				}
			}
		});
		
		
	}

	public EditText getInputBox() {
		return m_editText;
	}

	public void setInputString(final String text,final jp.co.obraria.appli.android.als.AppActivity appActivity){
		appActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				// The EDITABLE buffer keeps the text an Editable, which the text watcher casts to
				// when it deletes.
				m_editText.setText(text, TextView.BufferType.EDITABLE);		
			}
		});
	}
	public void setFontColor(final int intColor, final jp.co.obraria.appli.android.als.AppActivity appActivity){
		appActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				m_editText.setTextColor(intColor);
			}
		});
		
	}
	public void setTextInputHidden(final boolean isHidden, final jp.co.obraria.appli.android.als.AppActivity appActivity){
		appActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(isHidden){
					m_editText.setVisibility(View.INVISIBLE);
				}else{
					m_editText.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	/**
	 * Reads the text directly instead of through runOnUiThread, so it returns whatever the box
	 * holds at the moment of the call.
	 */
	public String getInputString() {

		byte[] btyes = m_editText.getText().toString().getBytes();
		return new String(btyes,Charset.forName("UTF-8")); // Encode text message 
	}
	public  void setTextInputIsEnable(final boolean isEnable, final jp.co.obraria.appli.android.als.AppActivity appActivity){
		appActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				// Enabling restores touch-mode focusability as well, while disabling only clears
				// focusable.
				if(isEnable){
					m_editText.setFocusableInTouchMode(true);
					m_editText.setFocusable(true);
				}else{
					
					m_editText.setFocusable(false);
				}
			}
		});
		
	}
}
