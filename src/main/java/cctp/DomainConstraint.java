package cctp;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;

/*
* A constraint that is the source of a decision variable's domain.
* The library's caller implements it and hands an instance in through ParserUtils.setSemanticConstraint,
* which is then used to parse the SOURCE entries of decision variables.
*/
public interface DomainConstraint {
	public boolean isRelaxable();
	public DomainConstraint parseXMLRepresentation(XMLEventReader eventReader) throws XMLStreamException;
	public String getXMLRepresentation(String indent);
}
