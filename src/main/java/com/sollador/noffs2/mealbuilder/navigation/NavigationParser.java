/*
 * Builds the navigation tree of DisplayRow objects from the raw resource named "navigation".
 * getDisplayRows parses the XML, and parseNodes turns each element into a row. The row's module is
 * looked up by element name in the shared module map. Known attributes go into row fields, all
 * others into extras, and child elements become nested rows. A "query" element replaces its
 * sibling rows with rows read by MealBuilderDatabaseHelper.
 */
package com.sollador.noffs2.mealbuilder.navigation;

import android.content.Context;
import android.content.res.Resources;

import com.sollador.noffs2.domain.DisplayRow;
import com.sollador.noffs2.domain.Module;
import com.sollador.noffs2.mealbuilder.util.MealBuilderDatabaseHelper;
import com.sollador.noffs2.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/*
 * Parses the navigation raw resource into display rows.
 */
public class NavigationParser {


	/**
	 * A map of KEY = Module name Value Module object.
	 */
	private Map<String, Module> moduleMap = new HashMap<String, Module>();

	/**
	 * Used to resolve the app package for the resource lookup and to create the database helper.
	 */
	private final Context context;
	
	private final Resources resources;

  /**
   * The map reference is stored as given, so lookups see the same map the caller filled.
   */
  public NavigationParser(Context context, Resources resources, Map<String, Module> moduleMap){
    this.resources = resources;
    this.moduleMap = moduleMap;
    this.context = context;
  }

	/**
	 * The document node's only element child is the root, so index 0 is the root element's row,
	 * and its children hang beneath it. Parse and IO failures are logged and rethrown as
	 * IllegalStateException.
	 */
	public DisplayRow getDisplayRows() {
		List<DisplayRow> rows;
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            int navigation = resources.getIdentifier("navigation", "raw", context.getPackageName());
            InputStream input = resources.openRawResource(navigation);
			Document doc;
			try {
				doc = builder.parse(input);
			} finally {
				input.close();
			}
			NodeList nodeList = doc.getChildNodes();
			rows = parseNodes(nodeList);
		} catch (ParserConfigurationException e) {
			Logger.e("", "Parse Error",e);
			throw new IllegalStateException(e);
		} catch (SAXException e) {
		  Logger.e("", "Parse Error",e);
			throw new IllegalStateException(e);
		} catch (IOException e) {
		  Logger.e("", "Parse Error",e);
			throw new IllegalStateException(e);
		}

		return rows.get(0);
	}


	/**
	 * Make query based display rows.
	 * 
	 * @param node
	 */
	private List<DisplayRow> makeQueryDisplayRows(Element node) {
		// The query is driven by the element's "source" and "builder" attributes. IO and SQL
		// errors are rethrown unchecked and keep only their message.
		List<DisplayRow> children = null;

		MealBuilderDatabaseHelper mealBuilderDatabaseHelper = new MealBuilderDatabaseHelper(context);

		try {
			children = mealBuilderDatabaseHelper.query(node.getAttribute("source"), node.getAttribute("builder"));
		} catch (IOException ioe) {
			throw new RuntimeException(ioe.getMessage());
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage());
		}

		return children;
	}


	private List<DisplayRow> parseNodes(NodeList nodeList) {
		List<DisplayRow> rows = new ArrayList<DisplayRow>();
		for (int loop = 0; loop < nodeList.getLength(); loop++) {

			if (nodeList.item(loop) instanceof Element) {
				Element element = (org.w3c.dom.Element) nodeList.item(loop);
				String nodeName = element.getNodeName();
				DisplayRow row = new DisplayRow();
				// The map lookup uses the exact element name, so a name that is not in the map
				// leaves the row with a null module.
				row.setModule(this.moduleMap.get(nodeName));
				
				if (nodeName.equalsIgnoreCase("query")) {
					// The query results replace every row already built for this sibling list, and
					// the break skips the siblings that follow. For example, the children <row
					// title="A"/><query/><row title="B"/> yield only the query rows.
					rows= makeQueryDisplayRows(element);
					break;
				} else {

					for (int loop1 = 0; loop1 < element.getAttributes().getLength(); loop1++) {
						Node node = element.getAttributes().item(loop1);
						String key = node.getNodeName();
						String value = node.getNodeValue();

						// Attribute keys are matched ignoring case; any key not handled here is
						// stored with addExtra.
						if (key.equalsIgnoreCase("title")) {
							row.setLabel(value);
						} else if (key.equalsIgnoreCase("source")) {
							row.setSource(value);
						} else if (key.equalsIgnoreCase("topNavType")) {
							row.setTopNavTypeCode(value);
						} else if (key.equalsIgnoreCase("icon")) {
							row.setImageName(value);
						} else if (key.equalsIgnoreCase("settings")) {
							// Only the value "true", in any letter case, sets the flag; other
							// values leave the row's default in place.
							if(value.equalsIgnoreCase("true")) {
								row.setDisplaySetting(true);
							}
						}else if (key.equalsIgnoreCase("has_sublist_buttons")) {
							if(value.equalsIgnoreCase("true")) {
							  row.setHasSublistButtons(true);
							}
						} else {
							//all the other items go into my extra for later purposes.
							row.addExtra(key, value);
						}
					}

					// Whitespace text counts as a child node, so a row can get an empty node list
					// here, because non-element children are skipped.
					if (element.hasChildNodes()) {
						row.setNodes(parseNodes(element.getChildNodes()));
					}

					// Rows are appended in document order, which sets the display order of
					// siblings.
					rows.add(row);

				}

			}
		}
		return rows;
	}
}
