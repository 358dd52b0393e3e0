/*
 * Writes XML strings to temporary files and checks the category text and the null results of
 * ParseXml.
 */
package com.sylavel.app.home.shake.theme_00006;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ParseXmlTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ConfigXml parse(String xml) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), xml.getBytes());
		return new ParseXml().parseConfigXml(file.getPath());
	}

	@Test
	public void readsTheCategoryOrGivesNull() throws Exception {
		// The declaration, newlines and tabs are skipped, and " dock " trims to dock.
		assertEquals("dock", parse("<?xml version=\"1.0\"?>\n<config>\n\t<category> dock </category>\n</config>").getCategory());
		assertNull(parse("<config><name>x</name></config>"));
		// The mismatched end tag makes the parser throw, which parseConfigXml turns into null.
		assertNull(parse("<config><category>bg</config>"));
		assertNull(new ParseXml().parseConfigXml(new File(folder.getRoot(), "missing.xml").getPath()));
	}
}
