package com.syrorio.rt.toolkit;

import static org.junit.Assert.*;

import com.syrorio.rt.util.AGC;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AgToolkitTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void localhostTakesThePortFromHttpdProps() throws Exception
	{
		File props = new File(tmp.newFolder("Resources"), "httpd.props");
		Files.write(props.toPath(), "http-server.com.syrorio.srv.port=9090\n".getBytes());
		Field root = AGC.class.getDeclaredField("m_applicationRoot");
		root.setAccessible(true);
		Object old = root.get(null);
		root.set(null, tmp.getRoot());
		try
		{
			assertEquals("localhost:9090", AgToolkit.getToolkit().getDefaultLocalhost());
		}
		finally
		{
			root.set(null, old);
		}
	}
}
