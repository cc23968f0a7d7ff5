/*
 * Tree node that finds a page by key or lists its current page sequence.
 */
package com.sollador.noffs2.wizard.model;

import java.util.ArrayList;

public interface PageTreeNode {

	Page findByKey(String key);

	void flattenCurrentPageSequence(ArrayList<Page> dest);

}
