package com.evvalio.byod.portal.modellib.listener;

import com.evvalio.byod.portal.modellib.model.AwsMessage;

import io.rong.imlib.model.Message;

/**
 * 接收消息监听事件
 *
 */
public interface OnReceiveMessageListener {

    /**
     * @param message ArrivalMessage
     * @return true 表示消息要中断处理，false 正常处理
     */
    boolean onArrivedReceived(AwsMessage message);


    /**
     * @param message 消息实体
     * @param offline 是否离线消息
     * @return true 表示消息要中断处理，false 正常处理
     */
    boolean onOtherArrivedReceived(Message message, int offline);
}
