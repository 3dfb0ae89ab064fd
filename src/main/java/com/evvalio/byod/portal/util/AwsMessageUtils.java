/*
 * Turns an instant-messaging message into a one-line summary string for display. It reads
 * localized strings through the context held by the AwsClient singleton. Types are checked in a
 * fixed instanceof chain, and the first match sets the result. Many branches fall back to the
 * "unknown" string when the text they would show is empty.
 */
package com.evvalio.byod.portal.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.R;
import com.evvalio.byod.portal.modellib.db.UserDao;
import com.evvalio.byod.portal.modellib.model.ContactBean;
import com.evvalio.byod.portal.modellib.rong.GroupCancelMessage;
import com.evvalio.byod.portal.modellib.rong.GrpCmdMessage;
import com.evvalio.byod.portal.modellib.rong.GrpMemChangedMessage;
import com.evvalio.byod.portal.modellib.rong.GrpNtfyMessage;
import com.evvalio.byod.portal.modellib.rong.WelcomeMessage;

import io.rong.calllib.RongCallCommon;
import io.rong.calllib.message.CallAcceptMessage;
import io.rong.calllib.message.CallHangupMessage;
import io.rong.calllib.message.CallInviteMessage;
import io.rong.calllib.message.CallModifyMediaMessage;
import io.rong.calllib.message.CallModifyMemberMessage;
import io.rong.calllib.message.CallRingingMessage;
import io.rong.calllib.message.CallSTerminateMessage;
import io.rong.calllib.message.CallSummaryMessage;
import io.rong.calllib.message.MultiCallEndMessage;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.GroupNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.PublicServiceMultiRichContentMessage;
import io.rong.message.PublicServiceRichContentMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

public class AwsMessageUtils {
	    	    /**
	    	     * Each branch assigns messageCont. Call-media branches with a type other than
	    	     * AUDIO or VIDEO leave the initial empty string.
	    	     */
	    	    public static String formatRongMessageContent(MessageContent messageContent){
		String messageCont = "";
		// The client singleton must already hold a context, because every resource lookup below
		// goes through it.
		Context mContext = AwsClient.getInstance().getmContext();
		if (messageContent instanceof LocationMessage){
			messageCont =  mContext.getResources().getString(R.string.message_location);
		} else if (messageContent instanceof ImageMessage){
			messageCont =  mContext.getResources().getString(R.string.message_image);
		} else if (messageContent instanceof VoiceMessage){
			messageCont =  mContext.getResources().getString(R.string.message_voice);
		} else if (messageContent instanceof TextMessage){
			messageCont = ((TextMessage)messageContent).getContent();
		} else if (messageContent instanceof RecallNotificationMessage){
			RecallNotificationMessage recallMsg = (RecallNotificationMessage)messageContent;
			// A recall with no operator id gets the generic recall hint.
			if(!TextUtils.isEmpty(recallMsg.getOperatorId())) {
				// The operator id is URI-decoded before it is compared with the signed-in user's
				// uid. A match produces the own-recall text, and this branch needs a current user.
				if(PortalEnv.getInstance().getUser() != null && Uri.decode(recallMsg.getOperatorId()).equals(PortalEnv.getInstance().getUser().getUid())) {
					messageCont =  mContext.getResources().getString(R.string.recall_mes);
				}else {
					// For another operator, the raw id is looked up in the local user store. A
					// found name plus the recall suffix is used; otherwise the generic hint is
					// shown.
					ContactBean userBean = UserDao.getInstance(mContext).getUserBean(recallMsg.getOperatorId());
					if(userBean != null && userBean.getUserName() != null) {
						messageCont = userBean.getUserName()+mContext.getString(R.string.recall_mes_end);
					}else {
						messageCont =  mContext.getString(R.string.recall_mes_hint);
					}
				}
			}else {
				messageCont =  mContext.getResources().getString(R.string.recall_mes_hint);
			}
		}  else if (messageContent instanceof FileMessage){
			messageCont = ((FileMessage)messageContent).getName();
		}  else if (messageContent instanceof CallSummaryMessage){
			messageCont = mContext.getResources().getString(R.string.message_audio);
		} else if (messageContent instanceof CallSTerminateMessage){
			// Terminate, accept, invite, modify-media and modify-member messages all map their
			// media type the same way: AUDIO gives the audio label and VIDEO gives the video
			// label.
			CallSTerminateMessage callSTerminateMessage = (CallSTerminateMessage)messageContent;
			RongCallCommon.CallMediaType mediaType = callSTerminateMessage.getMediaType();
			if (mediaType.equals(RongCallCommon.CallMediaType.AUDIO)) {
				messageCont = mContext.getResources().getString(R.string.message_audio);
			} else if (mediaType.equals(RongCallCommon.CallMediaType.VIDEO)) {
				messageCont = mContext.getResources().getString(R.string.message_video);
			}
		} else if(messageContent instanceof CallAcceptMessage){
			CallAcceptMessage callAcceptMessage = (CallAcceptMessage)messageContent;
			RongCallCommon.CallMediaType mediaType = callAcceptMessage.getMediaType();
			if (mediaType.equals(RongCallCommon.CallMediaType.AUDIO)) {
				messageCont = mContext.getResources().getString(R.string.message_audio);
			} else if (mediaType.equals(RongCallCommon.CallMediaType.VIDEO)) {
				messageCont = mContext.getResources().getString(R.string.message_video);
			}
		} else if(messageContent instanceof CallHangupMessage){
			messageCont = mContext.getResources().getString(R.string.message_hangup);
		} else if (messageContent instanceof CallInviteMessage) {
			CallInviteMessage callSTerminateMessage = (CallInviteMessage)messageContent;
			RongCallCommon.CallMediaType mediaType = callSTerminateMessage.getMediaType();
			if (mediaType.equals(RongCallCommon.CallMediaType.AUDIO)) {
				messageCont = mContext.getResources().getString(R.string.message_audio);
			} else if (mediaType.equals(RongCallCommon.CallMediaType.VIDEO)) {
				messageCont = mContext.getResources().getString(R.string.message_video);
			}
		} else if (messageContent instanceof CallModifyMediaMessage) {
			CallModifyMediaMessage callSTerminateMessage = (CallModifyMediaMessage)messageContent;
			RongCallCommon.CallMediaType mediaType = callSTerminateMessage.getMediaType();
			if (mediaType.equals(RongCallCommon.CallMediaType.AUDIO)) {
				messageCont = mContext.getResources().getString(R.string.message_audio);
			} else if (mediaType.equals(RongCallCommon.CallMediaType.VIDEO)) {
				messageCont = mContext.getResources().getString(R.string.message_video);
			}
		} else if (messageContent instanceof CallModifyMemberMessage) {
			CallModifyMemberMessage callSTerminateMessage = (CallModifyMemberMessage)messageContent;
			RongCallCommon.CallMediaType mediaType = callSTerminateMessage.getMediaType();
			if (mediaType.equals(RongCallCommon.CallMediaType.AUDIO)) {
				messageCont = mContext.getResources().getString(R.string.message_audio);
			} else if (mediaType.equals(RongCallCommon.CallMediaType.VIDEO)) {
				messageCont = mContext.getResources().getString(R.string.message_video);
			}
		} else if (messageContent instanceof CallRingingMessage) {
			messageCont = mContext.getResources().getString(R.string.message_ringing);
		} else if (messageContent instanceof MultiCallEndMessage) {
			messageCont = mContext.getResources().getString(R.string.message_video_disconnect);
		} else if (messageContent instanceof InformationNotificationMessage){
			InformationNotificationMessage informationNotificationMessage = (InformationNotificationMessage)messageContent;
			messageCont = informationNotificationMessage.getMessage();

		} else if (messageContent instanceof GroupCancelMessage) {
			// A group cancel or group notification with empty content falls back to the "unknown"
			// string.
			GroupCancelMessage groupCancelMessage = (GroupCancelMessage) messageContent;
			messageCont = groupCancelMessage.getContent();
			if(TextUtils.isEmpty(messageCont)){
				messageCont = mContext.getResources().getString(R.string.message_unknown);
			}
		} else if (messageContent instanceof GroupNotificationMessage){
            GroupNotificationMessage groupNotificationMessage=(GroupNotificationMessage)messageContent;
            messageCont = groupNotificationMessage.getMessage();
			if(TextUtils.isEmpty(messageCont)){
				messageCont = mContext.getResources().getString(R.string.message_unknown);
			}
		} else if (messageContent instanceof PublicServiceMultiRichContentMessage) {
			PublicServiceMultiRichContentMessage pmImageTextMessage = (PublicServiceMultiRichContentMessage) messageContent;
			// Only the first article's title of a multi-article message is shown. An empty article
			// list, or a blank first title, gives "unknown".
			if (pmImageTextMessage.getMessages().size() > 0) {
				messageCont = (pmImageTextMessage.getMessages().get(0)).getTitle();
				if (TextUtils.isEmpty(messageCont)) {
					messageCont = mContext.getResources().getString(R.string.message_unknown);
				}
			} else {
				messageCont = mContext.getResources().getString(R.string.message_unknown);
			}
		}
		else if(messageContent instanceof GrpMemChangedMessage){
			// The group member-change, command and notify messages all show their title, or
			// "unknown" when it is blank.
			GrpMemChangedMessage grpMemChangedMessage =(GrpMemChangedMessage)messageContent;
			if(!TextUtils.isEmpty(grpMemChangedMessage.getTitle())){
				messageCont = grpMemChangedMessage.getTitle();
			}else{
				messageCont = mContext.getResources().getString(R.string.message_unknown);
			}
		} else if(messageContent instanceof GrpCmdMessage){
			GrpCmdMessage grpCmdMessage =(GrpCmdMessage)messageContent;
			if(!TextUtils.isEmpty(grpCmdMessage.getTitle())){
				messageCont = grpCmdMessage.getTitle();
			}else{
				messageCont = mContext.getResources().getString(R.string.message_unknown);
			}
		}else if(messageContent instanceof GrpNtfyMessage){
			GrpNtfyMessage grpNtfyMessage =(GrpNtfyMessage)messageContent;
			if(!TextUtils.isEmpty(grpNtfyMessage.getTitle())){
				messageCont = grpNtfyMessage.getTitle();
			}else{
				messageCont = mContext.getResources().getString(R.string.message_unknown);
			}
		}else if(messageContent instanceof PublicServiceRichContentMessage){
			PublicServiceRichContentMessage mRichContentMessage=(PublicServiceRichContentMessage)messageContent;
			// Single rich-content messages use their embedded article's title, with the same blank
			// fallback.
			if(!TextUtils.isEmpty(mRichContentMessage.getMessage().getTitle())){
				messageCont = mRichContentMessage.getMessage().getTitle();
			}else{
				messageCont = mContext.getResources().getString(R.string.message_unknown);
			}
		} else if (messageContent instanceof SightMessage){
			messageCont = mContext.getResources().getString(R.string.message_signt);
		} else if (messageContent instanceof WelcomeMessage) {
			// Welcome messages give an empty summary rather than "unknown".
			messageCont = "";
		}   else{
			// This catches every unlisted type, including a null argument, because instanceof is
			// false for null.
			messageCont = mContext.getResources().getString(R.string.message_unknown);
		}
		return messageCont;
	}
}
