// Stand-in for the Weex SDK's component base.
package com.taobao.weex.ui.component;

public abstract class WXComponent {
}
