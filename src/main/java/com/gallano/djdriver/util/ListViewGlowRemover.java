/*
 * Hides a ListView's top and bottom overscroll glow. It uses reflection to reach AbsListView's
 * private edge-effect objects and replaces their glow and edge drawables with transparent
 * ColorDrawables. Any failure, such as a field the running platform does not have, is caught and
 * printed, and the list keeps its default look.
 */
package com.gallano.djdriver.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.AbsListView;
import android.widget.ListView;

import java.lang.reflect.Field;

public class ListViewGlowRemover {
    /**
     * 移除上下两端发光效果
     * @param listView
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void removeEdgeGlow(ListView listView) {
        try {
            // The fields are looked up on AbsListView because getDeclaredField sees only fields
            // declared by that exact class, not fields a ListView inherits.
            Class<?> clazz = Class.forName(AbsListView.class.getName());                  
            Field field1 = clazz.getDeclaredField("mEdgeGlowTop");                        
            Field field2 = clazz.getDeclaredField("mEdgeGlowBottom");                    
                                                                                             
            field1.setAccessible(true);                                                   
            field2.setAccessible(true);                                                  
            Object edgeGlowTop = field1.get(listView);                                      
            Object edgeGlowBottom = field2.get(listView);                                        
                                                                                             
            // These lookups use the top effect object's runtime class and are then reused on the
            // bottom object as well. If the top effect is null, the call ends in the caught
            // exception.
            clazz = Class.forName(edgeGlowTop.getClass().getName());                    
            Field mGlow = clazz.getDeclaredField("mGlow");                                
            mGlow.setAccessible(true);            
            mGlow.set(edgeGlowTop, new ColorDrawable(Color.TRANSPARENT));
            mGlow.set(edgeGlowBottom, new ColorDrawable(Color.TRANSPARENT));
                                                                                             
            Field mEdge = clazz.getDeclaredField("mEdge");                                
            mEdge.setAccessible(true);
            mEdge.set(edgeGlowTop, new ColorDrawable(Color.TRANSPARENT));
            mEdge.set(edgeGlowBottom, new ColorDrawable(Color.TRANSPARENT));    
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
