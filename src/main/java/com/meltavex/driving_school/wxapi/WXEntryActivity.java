package com.meltavex.driving_school.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信分享会回调到这里
 */
public class WXEntryActivity extends WXCallbackActivity {

}
