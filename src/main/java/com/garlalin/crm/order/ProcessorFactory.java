/*
 * Picks the activity processor class for an order's audit state and creates a new instance by
 * reflection on each call; a state with no mapping falls back to the approve-pass processor.
 */
package com.garlalin.crm.order;

import com.garlalin.crm.common.TCBJEnum;
import com.garlalin.util.Beans;

import java.util.HashMap;
import java.util.Map;

public class ProcessorFactory {
    
    /**
     * Draft and not-passed orders share DraftProcessor.
     */
    private static Map<String, String> stateProcessorMapping = new HashMap<String, String>(){{
        put(TCBJEnum.AuditState.draft.getValue() , "com.garlalin.crm.order.DraftProcessor");
        put(TCBJEnum.AuditState.approve.getValue() , "com.garlalin.crm.order.WaitApproveProcessor");
        put(TCBJEnum.AuditState.approveNoPass.getValue() , "com.garlalin.crm.order.DraftProcessor");
        put(TCBJEnum.AuditState.approvePass.getValue() , "com.garlalin.crm.order.ApprovePassProcessor");
    }};
    
    public static AbstractActivityProcessor getProcessor(String orderState){
        String className = stateProcessorMapping.get(orderState);
        
        if(Beans.isEmpty(className)){
            className = stateProcessorMapping.get(TCBJEnum.AuditState.approvePass.getValue());
        }
        
        Object instance = null;
        try {
            // Needs a public no-argument constructor; any reflective failure becomes a
            // RuntimeException with a fixed message.
            instance = Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new RuntimeException("初始化促销活动处理类错误");
        }
        return (AbstractActivityProcessor) instance;
    }
}
