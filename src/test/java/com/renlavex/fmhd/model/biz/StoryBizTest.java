/*
 * Checks StoryBiz's story list for book 56. Read through a Context, each story takes its audio and
 * picture paths from its attachments. When the HTTP reply is not JSON, the parse failure surfaces
 * as a NullPointerException that wraps the JSONException.
 */
package com.renlavex.fmhd.model.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renlavex.fmhd.TestHost;
import com.renlavex.fmhd.model.Story;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoryBizTest {

	@Test
	public void attachmentsGiveTheAudioAndThePicture() {
		List<Story> stories = new StoryBiz().getStory(RuntimeEnvironment.getApplication(), 56);
		assertEquals(4, stories.size());
		Story first = stories.get(0);
		assertEquals("猜猜我有多爱你（1）", first.getName());
		assertEquals("http://media.picturebook.example/mp3/56_1.mp3", first.getMediaPath());
		assertEquals("assets://stories/1.png", first.getPicPath());
	}

	@Test
	public void invalidJsonIsRethrownAsNullPointerException() throws Exception {
		HttpServer server = TestHost.serve(200, "<html>not json</html>");
		try {
			// The overload without a Context fetches from the TestHost server. The cause check
			// tells this wrapped failure apart from an ordinary null dereference.
			new StoryBiz().getStory(56);
			fail("no exception");
		} catch (NullPointerException e) {
			assertTrue(e.getCause() instanceof JSONException);
		} finally {
			TestHost.stopServing(server);
		}
	}
}
