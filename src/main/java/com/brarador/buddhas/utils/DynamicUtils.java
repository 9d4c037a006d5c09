/*
 * Converts a post's comment and like state to and from JSON. setUpdateCommentList serialises the
 * comments and counters and hands them to App.updateDynamicData. getUpdateCommentList reads the
 * "commentlist" array back into DynamicChildObject items. Both methods use the same key names, so
 * a key renamed in one must be renamed in the other.
 */
package com.brarador.buddhas.utils;

import com.brarador.buddhas.App;
import com.brarador.buddhas.tools.DynamicChildObject;
import com.brarador.buddhas.tools.DynamicGroupObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicUtils {
	//同步评论点赞数据
	public static void setUpdateCommentList(App appDefault, int updateType, DynamicGroupObject groupObject){
		JSONObject jsonObject = new JSONObject();
		// Only updateType 0 fills the payload; any other type sends the text of an empty JSON
		// object, "{}".
		if (updateType == 0){
			try {
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < groupObject.commentList.size(); i++) {
					DynamicChildObject data = groupObject.commentList.get(i);
					JSONObject childJson = new JSONObject();
					childJson.put("comment_id",data.comment_id);
					childJson.put("nickname",data.nickname);
					childJson.put("picurl",data.picurl);
					childJson.put("create_time",data.create_time);
					childJson.put("content",data.content);
					childJson.put("to_uid",data.to_uid);
					childJson.put("to_name",data.to_name);
					childJson.put("userid",data.userid);
					childJson.put("user_identification",data.user_identification);
					childJson.put("avatarLight",data.avatarLight);
					jsonArray.put(childJson);
				}

				jsonObject.put("shareNums",groupObject.share_num);
				jsonObject.put("praiseNums",groupObject.praise_num);
				jsonObject.put("praiseState",groupObject.is_praise);
				jsonObject.put("commentNums",groupObject.comment_num);
				jsonObject.put("commentlist",jsonArray);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		// Called for every updateType, with the post id as key.
		appDefault.updateDynamicData(groupObject.dynamic_id, updateType, jsonObject.toString());
	}

	//获取评论点赞数据
	public static List<DynamicChildObject> getUpdateCommentList(JSONObject json){
		List<DynamicChildObject> commentlist = new ArrayList<>();
		try {
			// The array is read as text and parsed again into a JSONArray.
			JSONArray childArray = new JSONArray(RegHelper.getJSONArrayText(json,"commentlist"));
			for (int i = 0; i < childArray.length(); i++) {
				JSONObject childJson = childArray.getJSONObject(i);
				int comment_id = RegHelper.getJSONInt(childJson,"comment_id");
				String nickname = RegHelper.getJSONString(childJson,"nickname");
				String picurl = RegHelper.getJSONString(childJson,"picurl");
				String create_time = RegHelper.getJSONString(childJson,"create_time");
				String content = RegHelper.getJSONString(childJson,"content");
				int to_uid = RegHelper.getJSONInt(childJson,"to_uid");
				String to_name = RegHelper.getJSONString(childJson,"to_name");
				int userid = RegHelper.getJSONInt(childJson,"userid");
				int user_identification = RegHelper.getJSONInt(childJson,"user_identification");
				int avatarLight = RegHelper.getJSONInt(childJson,"avatarLight");

				commentlist.add(new DynamicChildObject(comment_id, nickname, picurl, create_time, content, to_uid,
						to_name, userid, user_identification, avatarLight));
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		// Never null; it is empty when nothing could be parsed.
		return commentlist;
	}
}
