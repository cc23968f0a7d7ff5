/*
 * Lets pages report a data change or a changed page tree.
 */
package com.sollador.noffs2.wizard.model;

public interface ModelCallbacks {

	void onPageDataChanged(Page page);

	void onPageTreeChanged();

}
