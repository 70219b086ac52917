package com.valvatia.factory.model;

/**
 * One external model property: the model's ID, its kind, its name and its value.
 */
public class Quadruple {
	/** The kind of a plain model property */
	public static final String PROPERTY = "Property";
	/** The kind of a WSDL resource property */
	public static final String WSDL_PROPERTY = "WSDLProperty";

	private final String modelID;
	private final String kind;
	private final String name;
	private final String value;

	public Quadruple(String modelID, String kind, String name, String value) {
		this.modelID = modelID;
		this.kind = kind;
		this.name = name;
		this.value = value;
	}

	public String getModelID() {
		return modelID;
	}

	public String getKind() {
		return kind;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
