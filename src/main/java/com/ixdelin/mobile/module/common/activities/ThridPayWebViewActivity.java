/*
 * A web page activity whose close and back actions open PayStatusActivity for a result instead of
 * leaving directly. It then always finishes, passing the returned data on with RESULT_OK only when
 * PayStatusActivity returned RESULT_OK.
 */
package com.ixdelin.mobile.module.common.activities;

import android.content.Intent;

public class ThridPayWebViewActivity extends WebViewActivity {
    @Override
    protected void closePage(){
        startActivityForResult(new Intent(this, PayStatusActivity.class), 0);
    }

    @Override
    public void onBackPressed() {
        closePage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if (requestCode == 0 && resultCode == RESULT_OK){
            this.setResult(RESULT_OK, data);
            finish();
        }else {
            finish();
        }
    }
}
