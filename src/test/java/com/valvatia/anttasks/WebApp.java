package com.valvatia.anttasks;

import com.valvatia.util.anttasks.PortletXMLBase;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.FileSet;

/**
 * A web application root in a temporary folder, with model files and external model properties, on which a task
 * runs as Ant runs it.
 */
class WebApp {
	final File root;

	/**
	 * @param modelFiles the model IDs that get a model file, separated by spaces
	 * @param models the Model elements of ExternalModelProperties.xml
	 */
	WebApp(File root, String modelFiles, String... models) throws IOException {
		this.root = root;
		for (String id : modelFiles.split(" ")) {
			write("models/" + id + ".model", "");
		}
		write("WEB-INF/ExternalModelProperties.xml", "<ExternalModelProperties>" + String.join("", models)
				+ "</ExternalModelProperties>");
	}

	static String model(String id, String... properties) {
		return "<Model id=\"" + id + "\">" + String.join("", properties) + "</Model>";
	}

	static String property(String name, String value) {
		return "<Property name=\"" + name + "\"><![CDATA[" + value + "]]></Property>";
	}

	static String wsdlProperty(String name, String value) {
		return "<WSDLProperty name=\"" + name + "\">" + value + "</WSDLProperty>";
	}

	private void write(String path, String text) throws IOException {
		File file = new File(root, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(root, path).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Configures the task on this root with the example's template of its kind, runs it with a fileset for each of
	 * <code>includes</code> (none: all models) and returns the portlet.xml written, without the white space between
	 * elements.
	 */
	String run(PortletXMLBase task, String... includes) throws IOException {
		Project project = new Project();
		project.init();
		task.setProject(project);
		task.setTemplateFile(new File(task instanceof Portlet286XML ? "example/portlet286-template.xml"
				: "example/portlet168-template.xml"));
		task.setOutputFile(new File(root, "WEB-INF/portlet.xml"));
		task.setRootDirectory(root);
		task.setUniqueSuffix("t1");
		for (String include : includes.length == 0 ? new String[] { "**/*.model" } : includes) {
			FileSet models = new FileSet();
			models.setIncludes(include);
			task.addFileset(models);
		}
		task.execute();
		return read("WEB-INF/portlet.xml").replaceAll(">\\s+<", "><").trim();
	}
}
