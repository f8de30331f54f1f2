/*
 * Serializable, ordered list of RSSItem entries. addItem appends, and getAllItems returns the
 * internal list itself, so changes made through it change the feed.
 */
package cn.fendalor.bizapp.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RSSFeed implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<RSSItem> items = new ArrayList<RSSItem>();

	public boolean addItem(RSSItem item) {
		return items.add(item);
	}

	public List<RSSItem> getAllItems() {
		return items;
	}

}
