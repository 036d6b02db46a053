package mergetool.logic.entities;

/**
 * A consistency rule read from the rules file: the RML code that checks it, the
 * project type (application domain) it applies to, its descriptions, and whether
 * it is switched on.
 */
public class ConsistencyRule {

	boolean on;
	String applicationDomain;
	String shortDescription;
	String longDescription;
	String rmlCode;

	public boolean isOn() {
		return on;
	}

	public void setOn(boolean on) {
		this.on = on;
	}

	public String getApplicationDomain() {
		return applicationDomain;
	}

	public void setApplicationDomain(String applicationDomain) {
		this.applicationDomain = applicationDomain;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public void setLongDescription(String longDescription) {
		this.longDescription = longDescription;
	}

	public String getRmlCode() {
		return rmlCode;
	}

	public void setRmlCode(String rmlCode) {
		this.rmlCode = rmlCode;
	}
}
