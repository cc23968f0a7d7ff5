/*
 * Holds a wizard's pages in step order and answers key lookups and flattening by asking each page
 * in turn.
 */
package com.sollador.noffs2.wizard.model;

import java.util.ArrayList;

/**
 * The pages of a wizard, in step order.
 */
public class PageList extends ArrayList<Page> implements PageTreeNode {

	public PageList(Page... pages) {
		for (Page page : pages) {
			add(page);
		}
	}

	@Override
	public Page findByKey(String key) {
		for (Page page : this) {
			Page found = page.findByKey(key);
			// The first page in step order that matches wins; null when none does.
			if (found != null) {
				return found;
			}
		}

		return null;
	}

	@Override
	public void flattenCurrentPageSequence(ArrayList<Page> dest) {
		for (Page page : this) {
			page.flattenCurrentPageSequence(dest);
		}
	}
}
