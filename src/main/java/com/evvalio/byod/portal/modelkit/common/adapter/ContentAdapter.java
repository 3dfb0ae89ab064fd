/*
 * Renders a mixed contact directory list in which each item's runtime type picks the row:
 * departments, individual contacts, a group-count row and a public-service-count row. A caller
 * hands a list to setData, which refreshes the view. getView then reuses or inflates a row, binds
 * the item and returns it. Each row kind has its own holder class stored as the view's tag, and an
 * instanceof test on that tag decides whether a recycled view can be reused. Contact rows also
 * read the signed-in user and the chat app key from PortalEnv, and their buttons start a phone
 * call or a private chat.
 */
package com.evvalio.byod.portal.modelkit.common.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.util.OAImageLoader;
import com.evvalio.byod.portal.modelkit.common.util.PermissionHintUtil;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.model.AwsConversationType;
import com.evvalio.byod.portal.modellib.model.ContactBean;
import com.evvalio.byod.portal.modellib.model.DepartmentBean;
import com.evvalio.byod.portal.modellib.model.GroupBean;
import com.evvalio.byod.portal.modellib.model.MyDepartment;
import com.evvalio.byod.portal.modellib.model.PublicServiceBean;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.StringUtil;

import java.util.ArrayList;

public class ContentAdapter extends android.widget.BaseAdapter{

	/**
	 * Backing list of mixed item types; setData assigns the caller's list itself, so later changes
	 * to that list show up here without a copy.
	 */
	private ArrayList<Object> beans = new ArrayList<>();
	private Context mContext;
	public ContentAdapter(Context context){
	
		this.mContext=context;

	}
	
	
	/**
	 * Swaps the reference and asks the attached view to redraw; getCount and getView read this
	 * list directly afterwards.
	 */
	public void setData(ArrayList<Object> beans){
		
		this.beans=beans;
		notifyDataSetChanged();
			
	}
	
	public ArrayList<Object>  getData(){
		
		return this.beans;
	}

	@Override
	public int getCount() {
		return this.beans.size();
	}

	@Override
	public Object getItem(int position) {
		
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// Positions double as ids, so an item's id shifts whenever items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object bean=this.beans.get(position);
		if(bean instanceof DepartmentBean){
			final ViewHolder holderCatalog;
			// A recycled view is reused only when its tag is this row kind's holder; a view last
			// used for a contact or count row fails the test and a fresh department layout is
			// inflated instead.
			if (convertView != null && convertView.getTag() instanceof ViewHolder) {

				holderCatalog = (ViewHolder) convertView.getTag();
			} else {
				holderCatalog = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.adapter_department, null);
	
				holderCatalog.head=(ImageView) convertView.findViewById(R.id.department_image);
				holderCatalog.title_name=(TextView) convertView.findViewById(R.id.department_name);
				holderCatalog.details=(TextView) convertView.findViewById(R.id.department_number);
				holderCatalog.right_image=(ImageView) convertView.findViewById(R.id.img_call);
				holderCatalog.callLay1=(LinearLayout) convertView.findViewById(R.id.img_call_lay);
				holderCatalog.sendLay1=(LinearLayout) convertView.findViewById(R.id.img_send_lay);
				holderCatalog.sendLine1=(TextView) convertView.findViewById(R.id.img_send_line);
				holderCatalog.depttitle=(TextView) convertView.findViewById(R.id.title_dept);
				convertView.setTag(holderCatalog);
			
			}
			
			DepartmentBean bean_=(DepartmentBean) bean;
			holderCatalog.title_name.setText(bean_.getName());
			// MyDepartment is checked after the name was set, so for that subtype the name is
			// replaced by the localized my-department label and its own icon.
			if(bean instanceof MyDepartment){
				holderCatalog.title_name.setText(mContext.getResources().getString(R.string.my_department));
				holderCatalog.head.setImageResource(R.drawable.ic_my_dept);
			}
			else{
				holderCatalog.head.setImageResource(R.drawable.ic_company);
			}
			// Department rows share the layout's call and send areas but always hide them.
			holderCatalog.callLay1.setVisibility(View.GONE);
			holderCatalog.sendLay1.setVisibility(View.GONE);
			holderCatalog.details.setText(String.format(mContext.getString(R.string.item_contact_count),((DepartmentBean) bean).getCounts()));

		}else if(bean instanceof ContactBean){
			
			final ViewHolder2 holder2;
			if (convertView != null && convertView.getTag() instanceof ViewHolder2) {
	
				holder2 = (ViewHolder2) convertView.getTag();
			} else {
				holder2 = new ViewHolder2();
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				convertView = inflater.inflate(
						R.layout.adapter_recent_contacts, null);			
				
				holder2.call=(ImageView) convertView.findViewById(R.id.recent_call);
				holder2.isonline=(ImageView) convertView.findViewById(R.id.recent_isonline);
				holder2.name=(TextView) convertView.findViewById(R.id.recent_name);
				holder2.pro=(TextView) convertView.findViewById(R.id.recent_number);
				holder2.head=(ImageView) convertView.findViewById(R.id.recent_head);
				holder2.title=convertView.findViewById(R.id.title);
				holder2.titleMargin=(FrameLayout) convertView.findViewById(R.id.title_margin);
				holder2.titleLine=(FrameLayout) convertView.findViewById(R.id.title_line);
				holder2.callLay=(LinearLayout) convertView.findViewById(R.id.recent_call_lay);
				holder2.sendLay=(LinearLayout) convertView.findViewById(R.id.recent_send_lay);
				holder2.sendLine=(TextView) convertView.findViewById(R.id.irecent_send_line);
				
				// Listeners are attached once per inflated view, not per bind; they take the
				// contact from the clicked view's tag, which the bind step below resets each time,
				// so a recycled row acts on the contact it now shows.
				holder2.sendLay.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ContactBean bean_=(ContactBean) v.getTag();
						AwsClient.startAwsConversation(mContext, bean_.getUserId(), bean_.getUserName(),AwsConversationType.RONG_CONVERSION_PRIVATE);
					}
				});
				
				holder2.callLay.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final ContactBean bean_=(ContactBean) v.getTag();
						//直接拨打电话如果有mobile
						if (bean_.getMobile() != null && bean_.getMobile().length() != 0 || bean_.getOfficeTel() == null || bean_.getOfficeTel().length() <= 0) {
							if (bean_.getOfficeTel() != null && bean_.getOfficeTel().length() != 0 || bean_.getMobile() == null || bean_.getMobile().length() <= 0) {
								String[] items = {bean_.getMobile(), bean_.getOfficeTel()};
								AlertDialog alertDialog = new AlertDialog.Builder(mContext)
										.setTitle(R.string.portal_contact_call)
										.setItems(items, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// which is the index into items, so 0 dials the
												// mobile number and 1 the office number.
												PermissionHintUtil.requestPerssion(items[which], mContext);
											}
										})
										.setNegativeButton(R.string.mis_permission_dialog_go_cancel, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {

											}
										})
										.create();
								alertDialog.show();

							} else {
								PermissionHintUtil.requestPerssion(bean_.getMobile(), mContext);
							}
						} else {
							PermissionHintUtil.requestPerssion(bean_.getOfficeTel(), mContext);
						}

					}
				});
				convertView.setTag(holder2);
			}
			ContactBean contactBean=(ContactBean) bean;
			// Tags are refreshed on every bind because the click listeners above read their
			// contact from them.
			holder2.call.setTag(bean);
			holder2.callLay.setTag(bean);
			holder2.sendLay.setTag(bean);
			boolean isSend=false,isCall=false;
			// Online state is a string: empty or exactly "false" shows offline, any other value
			// shows online.
			if(TextUtils.isEmpty(contactBean.getIsOnline())){
				holder2.isonline.setImageResource(R.drawable.ic_offline);
			}
			else if(contactBean.getIsOnline().equals("false")){
				holder2.isonline.setImageResource(R.drawable.ic_offline);
			}
			else{
				holder2.isonline.setImageResource(R.drawable.ic_online);
			}
			
			// The call area shows when at least one of mobile or office number is non-empty;
			// isCall records this for the divider choice below.
			if((contactBean.getMobile()!=null && contactBean.getMobile().length()>0) ||(contactBean.getOfficeTel()!=null && contactBean.getOfficeTel().length()>0))
			{
				holder2.call.setVisibility(View.VISIBLE);
				holder2.callLay.setVisibility(View.VISIBLE);
				isCall=true;
			}
			else
			{
				holder2.call.setVisibility(View.GONE);
				holder2.callLay.setVisibility(View.GONE);
			}
			
			// Messaging needs a configured chat app key and is never offered on the signed-in
			// user's own row.
			if(!TextUtils.isEmpty(PortalEnv.getInstance().getRongImAppKey()) && !PortalEnv.getInstance().getUser().getUid().equals(contactBean.getUserId()))	
			{
				holder2.sendLay.setVisibility(View.VISIBLE);
				isSend=true;
			}
			else
			{
				holder2.sendLay.setVisibility(View.GONE);
			}
			
			// Runs after the phone check, so the user's own row hides the call area even when it
			// has a number, while isCall stays true.
			if(PortalEnv.getInstance().getUser().getUid().equals(contactBean.getUserId()))	
			{
				holder2.callLay.setVisibility(View.GONE);
			}
			
			// The send divider is hidden only when both call and message were enabled; if either
			// is off it shows.
			if(isSend&&isCall){
				holder2.sendLine.setVisibility(View.GONE);
			}
			else
			{
				holder2.sendLine.setVisibility(View.VISIBLE);
			}
			
			// isFirstBean marks the first contact of a section, and only that row shows the
			// header, its margin and its line.
			if(contactBean.isFirstBean()){
				holder2.title.setVisibility(View.VISIBLE);
				holder2.titleMargin.setVisibility(View.VISIBLE);
				holder2.titleLine.setVisibility(View.VISIBLE);
			}else{
				holder2.title.setVisibility(View.GONE);
				holder2.titleMargin.setVisibility(View.GONE);
				holder2.titleLine.setVisibility(View.GONE);
			}
			
			String photoUrl = StringUtil.imageUrlFormat((ContactBean) bean);
			holder2.head.setTag(photoUrl);
			// The default head and URL tag are set before loading, so the recycled view starts
			// from the default image rather than the previous contact's photo.
			holder2.head.setImageResource(R.drawable.ic_new_header);
			OAImageLoader.getInstance().loadImageWithRoundFrame(mContext,photoUrl,holder2.head);
			holder2.name.setText(((ContactBean) bean).getUserName());
			// An empty position is cleared explicitly; otherwise a recycled row would keep the
			// previous contact's text.
			if(!TextUtils.isEmpty( ((ContactBean) bean).getPositionName()))
			{
				holder2.pro.setText(((ContactBean) bean).getPositionName());
			}
			else
			{
				holder2.pro.setText("");
			}
		}else if(bean instanceof GroupBean){
			final ViewHolder3 holder3;
			if (convertView != null && convertView.getTag() instanceof ViewHolder3) {
	
				holder3 = (ViewHolder3) convertView.getTag();
			} else {
				holder3 = new ViewHolder3();
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.adapter_my_group, null);
	
				holder3.group_count=(TextView) convertView.findViewById(R.id.group_number);
				convertView.setTag(holder3);
			
			}
			
			holder3.group_count.setText(String.format(mContext.getString(R.string.item_group_count),((GroupBean) bean).getGroupCount()));
		}else if(bean instanceof PublicServiceBean){
			final ViewHolder4 holder4;
			if (convertView != null && convertView.getTag() instanceof ViewHolder4) {
	
				holder4 = (ViewHolder4) convertView.getTag();
			} else {
				holder4 = new ViewHolder4();
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.adapter_my_public, null);
	
				holder4.group_count=(TextView) convertView.findViewById(R.id.group_number);
				convertView.setTag(holder4);
			
			}
			
			// Unlike the group row, the count comes from PortalEnv rather than from the item, and
			// is turned into a string before formatting.
			holder4.group_count.setText(String.format(mContext.getString(R.string.item_public_count),""+PortalEnv.getInstance().getPublicCount()));
		}
	
		return convertView;
	}

	
	public static class ViewHolder3 {
		public TextView group_count;
	}

	public static class ViewHolder4 {
		public TextView group_count;
	}
	
	/**
	 * Views of the contact row, looked up once at inflation; title is a plain View because only
	 * its visibility changes.
	 */
	public static class ViewHolder2{
		ImageView call;
		ImageView head;
		ImageView isonline;
		TextView name;
		TextView pro;
		View title;
		FrameLayout titleMargin;
		FrameLayout titleLine;
		LinearLayout callLay;
		LinearLayout sendLay;
		TextView sendLine;

	}
	
	
	public static class ViewHolder {
		public TextView title_name;
		public TextView details;
		public TextView depttitle;
		public ImageView right_image;
		public ImageView head;
		public LinearLayout callLay1;
		public LinearLayout sendLay1;
		public TextView sendLine1;
	}
	
}
