package com.example.administrator.dxuser.activitys;

import android.app.Activity;

/**
 * Opened by SellerExpandableListAdapter; its screen is not part of this code.
 */
public class ViewEvaluationActivity extends Activity {
}
