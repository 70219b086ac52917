package com.valvatia.builders.webapp.adapters.methods;

import java.util.ArrayList;
import java.util.List;

/**
 * Click-to-action (C2A) event information.
 */
public class C2AInfo {
	/**
	 * One event parameter: its name, type, part name, caption, namespace and aliases.
	 */
	public static class ParameterInfo {
		private final String name;
		private final String type;
		private final String partName;
		private String caption;
		private final String namespace;
		private List<AliasInfo> aliasInfo;

		public ParameterInfo(String name, String type, String partName, String caption, String namespace,
				List<AliasInfo> aliasInfo) {
			this.name = name;
			this.type = type;
			this.partName = partName;
			this.caption = caption;
			this.namespace = namespace;
			this.aliasInfo = aliasInfo;
		}

		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}

		public String getNamespace() {
			return namespace;
		}

		public String getCaption() {
			return caption;
		}

		public void setCaption(String caption) {
			this.caption = caption;
		}

		public void addAliasInfo(String aliasName, String aliasNamespace) {
			if (aliasInfo == null) {
				aliasInfo = new ArrayList<AliasInfo>();
			}
			aliasInfo.add(new AliasInfo(aliasName, aliasNamespace));
		}

		/**
		 * @return the aliases, or null until one is added
		 */
		public List<AliasInfo> getAliasInfo() {
			return aliasInfo;
		}
	}

	/**
	 * An alias of an event: its name and namespace.
	 */
	public static class AliasInfo {
		private final String name;
		private final String namespace;

		public AliasInfo(String name, String namespace) {
			this.name = name;
			this.namespace = namespace;
		}

		public String getName() {
			return name;
		}

		public String getNamespace() {
			return namespace;
		}
	}
}
