package com.cyvivan.electrombile.Weex.Component.web;

import com.taobao.weex.ui.component.WXComponent;

/**
 * Registered with Weex by App as the "web" component.
 */
public class WXWeb extends WXComponent {
}
