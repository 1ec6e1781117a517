package ext.mods.commons.data.xml;

import ext.mods.commons.logging.CLogger;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Stand-in for the game server's XML reader: parses a file with the JDK's DOM parser and hands the
 * document to the implementation.
 */
public interface IXmlReader {

    CLogger LOGGER = new CLogger(IXmlReader.class.getName());

    void load();

    void parseDocument(Document doc, Path path);

    default void parseFile(String path) {
        Path file = Path.of(path);
        try {
            parseDocument(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile()), file);
        } catch (Exception e) {
            LOGGER.warn("Could not parse {}: {}", path, e);
        }
    }

    default void forEach(Node parent, String name, Consumer<Node> action) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(name)) {
                action.accept(node);
            }
        }
    }

    default Map<String, String> parseAttributes(Node node) {
        Map<String, String> attributes = new HashMap<>();
        NamedNodeMap map = node.getAttributes();
        for (int i = 0; i < map.getLength(); i++) {
            attributes.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
        }
        return attributes;
    }
}
