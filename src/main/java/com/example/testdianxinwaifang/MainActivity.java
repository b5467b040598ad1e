/*
 * Starts the GameInterface billing SDK in onCreate, then requests billing point "001" on each
 * button press and logs the result code. The back key is handed to the SDK's exit call rather than
 * closing the activity directly.
 */
package com.example.testdianxinwaifang;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cn.cmgame.billing.api.GameInterface;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	    //初始化计费
	    GameInterface.initializeApp(this); 
       Button button=findViewById(R.id.button);
        
        
        button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                GameInterface.doBilling(MainActivity.this, true, true, "001", new GameInterface.IPayCallback() {
                    
                    @Override
                    public void onResult(int resultCode, String billingIndex, Object arg2) {
                    // Codes 1, 2 and 3 are logged as success, failure and cancellation, and any
                    // other code is ignored. The default label sits before case 3, but a switch
                    // matches by value, so 3 still reaches its own case.
                    switch (resultCode) { 
                            case 1:
                                Log.e("BillingResult.SUCCESS", "1111111111111111111111111");
                                break;
                            case 2:
                                Log.e("BillingResult.FAILED", "333333333333333333333333333");
                                break;
                            default:
                                break;
                            case 3:
                                Log.e("BillingResult.CANCELLED", "2222222222222222222222222222222");
                                break;
                            
                            
                    }
                    }
                });
            }
        });
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so the activity does not finish here; leaving is
        // left to GameInterface.exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            GameInterface.exit(MainActivity.this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
