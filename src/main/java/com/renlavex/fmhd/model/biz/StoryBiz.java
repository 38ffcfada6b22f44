/*
 * Fetches the story list for one category, either from a URL or from an asset named after the
 * category id, and maps the JSON "artical" array into Story objects. The raw string goes through
 * Gson into StoryDTOs and then through StoryAdpter. A missing source or a missing array comes back
 * as null, while malformed JSON surfaces as a NullPointerException.
 */
package com.renlavex.fmhd.model.biz;

import android.content.Context;

import com.renlavex.fmhd.model.Story;
import com.renlavex.fmhd.model.dto.AttachDTO;
import com.renlavex.fmhd.model.dto.StoryDTO;
import com.renlavex.fmhd.util.StringUtil;
import com.renlavex.fmhd.util.URLHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryBiz {

	/**
	 * The %s is replaced by the numeric category id in getResult.
	 */
	final String Story_LIST_URL = "http://api.picturebook.example/app2.52.php?controller=Plate&action=GetThreadsTV&category_id=%s";


	public List<Story> getStory(int category_id) {
		String result = getResult(category_id);
		if (result == null)
			return null;
		else
			return getStoryListByDTO(result);
	}

	public List<Story> getStory(Context context, int category_id) {
		String result = getResult(context, category_id);
		if (result == null)
			return null;
		else
			return getStoryListByDTO(result);
	}

	private List<Story> getStoryListByDTO(String result) throws NullPointerException {
		List<Story> storyList = new ArrayList<Story>();
		List<StoryDTO> storyDTOList = getStoryListDTOByResult(result);
		if (storyDTOList == null)
			storyList = null;
		else {
			for (StoryDTO StoryDTO : storyDTOList) {
				storyList.add(StoryAdpter(StoryDTO));
			}
		}
		return storyList;

	}
	private Story StoryAdpter(StoryDTO storyDTO) {
		Story story = new Story();
		story.setBookname(storyDTO.getTitle());
		story.setTime(storyDTO.getContent());
		story.setName(storyDTO.getSubject());
		// Attachments are scanned in order, so a later mp3 or img entry overwrites the path set by
		// an earlier one; other types are ignored.
		for (AttachDTO attachDTO : storyDTO.getAttach()) {
			if(attachDTO.getType().equals("mp3")){
				story.setMediaPath(attachDTO.getAttachurl());	
			}
			if(attachDTO.getType().equals("img")){
				story.setPicPath(attachDTO.getAttachurl());
			}
		}
		return story;
	}
	/**
	 * 获取原始json字符串
	 */
	private String getResult(int category_id) {
		String path = String.format(Story_LIST_URL, category_id);
		URLHelper urlHelper = new URLHelper();
		String result = urlHelper.getResultByPath(path);
		return result;
	
	}
	private String getResult(Context context, int category_id) {
		String result = null;
		try {
			// The asset name is the id plus .html, so category 56 reads 56.html.
			InputStream is = context.getAssets().open(category_id + ".html");
			result = StringUtil.inputStream2String(is);
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;	
	}
	/**
	 * 解析数据
	 * @throws NullPointerException 
	 */
	  
	
	private List<StoryDTO> getStoryListDTOByResult(String result) throws NullPointerException  {
		try {
			JSONObject json = new JSONObject(result);
			// optJSONArray returns null when the key is absent or not an array, and that null
			// propagates up as a null story list.
			JSONArray artical = json.optJSONArray("artical");
			List<StoryDTO> list = null;
			if (artical == null) {
				list = null;
			} else {
				Gson gson = new Gson();  
				
				 // The TypeToken keeps the List<StoryDTO> element type so Gson builds StoryDTO
				 // instances rather than maps.
				 Type type = new TypeToken<List<StoryDTO>>() {}.getType();
				list = gson.fromJson(artical.toString(), type);
			}
			return list;
		} catch (JSONException e) {
			// Parse errors are rethrown as a NullPointerException that carries the JSONException
			// as its cause, after the trace is printed.
			NullPointerException se = new NullPointerException();
			se.initCause(e);
			se.printStackTrace();
			throw se;
		}
		
	}
}
