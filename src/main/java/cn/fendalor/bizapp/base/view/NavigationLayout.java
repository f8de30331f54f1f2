/*
 * A vertical LinearLayout that inflates the navigation_bar layout in its constructor and adds it
 * as its first child, so any children added later, such as those declared in XML, stack below the
 * bar.
 */
package cn.fendalor.bizapp.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.fendalor.bizapp.xhbfp.R;

public class NavigationLayout extends LinearLayout {
	private View navigationBar;
	
	public NavigationLayout(Context context) {  
		this(context,null);
	}
	
	public NavigationLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(LinearLayout.VERTICAL);
		
		navigationBar = View.inflate(context,R.layout.navigation_bar, null); 
        this.addView(navigationBar);
	}
}
