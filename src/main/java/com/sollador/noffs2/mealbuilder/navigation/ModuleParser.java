/*
 * Turns a module-definition XML raw resource into a flat list of Module objects. getModules opens
 * and parses the resource, then reads the "package" attribute from the document's first child,
 * cast to Element, as the default package. parseNodes then walks the whole tree recursively and
 * collects each "module" element at any depth, in document order. Parser-configuration, SAX and IO
 * failures are logged and rethrown as IllegalStateException.
 */
package com.sollador.noffs2.mealbuilder.navigation;

import android.content.res.Resources;

import com.sollador.noffs2.domain.Module;
import com.sollador.noffs2.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ModuleParser {

	/**
	 * Used only to open the raw resource whose ID is passed to getModules.
	 */
	private final Resources resources;

	public ModuleParser(Resources resources) {
		super();
		this.resources = resources;
	}

	/**
	 * The stream is closed in the finally block as soon as parsing ends, so the DOM tree is walked
	 * after the resource is released.
	 */
	public List<Module> getModules(int applicationModuleXMLID) {
	  List<Module> moduleList = new ArrayList<Module>();
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			InputStream input = resources.openRawResource(applicationModuleXMLID);

			Document doc;
			try {
				doc = builder.parse(input);
			} finally {
				input.close();
			}
			NodeList nodeList = doc.getChildNodes();

			// The root element names the default package for fragment classes.
			Element rootElement = (org.w3c.dom.Element) nodeList.item(0);
			String defaultPackageName = rootElement.getAttribute("package");
			
			// The document's own child list is passed in, so the root element is checked like any
			// other node and is collected if it is itself named "module".
			moduleList = parseNodes(nodeList, defaultPackageName);

		} catch (ParserConfigurationException e) {
			Logger.e("", "Parse Error", e);
			throw new IllegalStateException(e);
		} catch (SAXException e) {
			Logger.e("", "Parse Error", e);
			throw new IllegalStateException(e);
		} catch (IOException e) {
			Logger.e("", "Parse Error", e);
			throw new IllegalStateException(e);
		}
		return moduleList;
	}

	private List<Module> parseNodes(NodeList nodeList, String defaultPackageName) {
		List<Module> moduleList = new ArrayList<Module>();
		for (int loop = 0; loop < nodeList.getLength(); loop++) {
			if (nodeList.item(loop) instanceof Element) {

				Element element = (org.w3c.dom.Element) nodeList.item(loop);
				String nodeName = element.getNodeName();

				// Element names and attribute keys are both matched ignoring case; attributes with
				// any other key are ignored.
				if ("module".equalsIgnoreCase(nodeName)) {
          Module module = new Module();
					for (int loop1 = 0; loop1 < element.getAttributes().getLength(); loop1++) {
						Node node = element.getAttributes().item(loop1);
						String key = node.getNodeName();
						String value = node.getNodeValue();

						if (key.equalsIgnoreCase("name")) {
							module.setName(value);
						} else if (key.equalsIgnoreCase("fragmentClass")) {
							// For example, package "a.b" with fragmentClass "ListFragment" gives
							// "a.b.ListFragment".
							module.setFragmentClass(new StringBuilder(defaultPackageName).append(".").append(value).toString());
						}else if (key.equalsIgnoreCase("isNetworkRequired")) {
							// new Boolean(String) is true only for "true" in any letter case;
							// every other value gives false.
							module.setIsNetworkRequired(new Boolean(value));
						}else if (key.equalsIgnoreCase("intent")) {
							module.setIntent(value);
						}
					}

					moduleList.add(module);
				}
				// Recursion also runs below module elements, so nested modules follow their parent
				// in the flat list.
				if (element.hasChildNodes()) {
					moduleList.addAll(parseNodes(element.getChildNodes(), defaultPackageName));
				}
			}
		}
		return moduleList;
	}
}
