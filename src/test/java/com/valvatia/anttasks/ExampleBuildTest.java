/*
 * Runs the example Ant build end to end and checks one fragment of each generated file: the JSR
 * 168 portlet.xml with a localised bundle and a C2A WSDL, and the JSR 286 portlet.xml with its
 * application resources.
 */
package com.valvatia.anttasks;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Test;

public class ExampleBuildTest {
	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File("target/example", path).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void exampleBuildRunsBothTasks() throws Exception {
		Project project = new Project();
		project.init();
		// surefire sets basedir to the project root; the build file expects its own folder
		project.setBasedir("example");
		// configureProject parses build.xml and registers its targets; executeTarget then runs
		// "all" with the targets it depends on.
		ProjectHelper.configureProject(project, new File("example/build.xml"));
		project.executeTarget("all");

		// read resolves each path under target/example, relative to the working directory.
		assertTrue(read("jsr168/WEB-INF/portlet.xml").contains("<portlet-name>CustomerList</portlet-name>"));
		assertTrue(read("jsr168/WEB-INF/classes/portlets/Orders_en.properties").contains("javax.portlet.title=Orders"));
		assertTrue(read("jsr168/wsdl/portlets/Orders.wsdl").contains("<definitions name=\"Orders\""));
		assertTrue(read("jsr286/WEB-INF/portlet.xml").contains("<resource-bundle>ApplicationResources</resource-bundle>"));
		assertTrue(read("jsr286/WEB-INF/classes/ApplicationResources.properties").contains("OrderPlaced.display-name=Order placed"));
	}
}
