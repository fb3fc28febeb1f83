/*
 * Property editor that turns request text into a value of the target type fixed at construction,
 * and turns a value back into text. Blank or unparsable input becomes zero for primitive targets
 * and null for wrapper targets. Any other target type receives the text itself.
 */
package com.garlalin.spring.mvc.convert;

import java.beans.PropertyEditorSupport;

import org.springframework.util.StringUtils;

public class NumberConvertEditor extends PropertyEditorSupport {

	/**
	 * Compared by identity against class literals, so int.class and Integer.class take different
	 * branches.
	 */
	private final Class clazz;
    
    public NumberConvertEditor(Class clazz) {
        this.clazz = clazz;
    }
 
    @Override
    public void setAsText(String text) throws IllegalArgumentException {
    	// hasText is false for null, empty and whitespace-only text. Mapping these to an empty
    	// string makes every parse below throw and land in its fallback.
    	if( !StringUtils.hasText(text) ){
    		text = "" ;
    	}
    	
    	if( clazz==int.class ){
    		try{
    			setValue( Integer.parseInt(text) );
    		}catch(Exception e){
    			// Example: "12a" fails Integer.parseInt, so an int target gets 0 while an Integer
    			// target in the next branch gets null.
    			setValue( 0 );
    		}
    	} else if( clazz==Integer.class ){
    		try{
    			setValue( Integer.parseInt(text) );
    		}catch(Exception e){
    			setValue( null );
    		}
    	} else if( clazz==short.class ){
    		try{
    			setValue( Short.parseShort(text) );
    		}catch(Exception e){
    			setValue( (short) 0 );
    		}
    	} else if( clazz==Short.class ){
    		try{
    			setValue( Short.parseShort(text) );
    		}catch(Exception e){
    			setValue( null );
    		}
    	} else if( clazz==long.class ){
    		try{
    			setValue( Long.parseLong(text) );
    		}catch(Exception e){
    			setValue( 0L );
    		}
    	} else if( clazz==Long.class ){
    		try{
    			setValue( Long.parseLong(text) );
    		}catch(Exception e){
    			setValue( null );
    		}
    	} else if( clazz==double.class ){
    		try{
    			setValue( Double.parseDouble(text) );
    		}catch(Exception e){
    			setValue( 0d );
    		}
    	} else if( clazz==Double.class ){
    		try{
    			setValue( Double.parseDouble(text) );
    		}catch(Exception e){
    			setValue( null );
    		}
    	} else if( clazz==float.class ){
    		try{
    			setValue( Float.parseFloat(text) );
    		}catch(Exception e){
    			setValue( 0f );
    		}
    	} else if( clazz==Float.class ){
    		try{
    			setValue( Float.parseFloat(text) );
    		}catch(Exception e){
    			setValue( null );
    		}
    	} else {
    		// Non-numeric targets get the text unchanged, with blank input already replaced by an
    		// empty string.
    		setValue( text ) ;
    	}
    }
 
    @Override
    public String getAsText() {
        // A null value yields null rather than the text "null".
        if( getValue()==null ){
        	return null ;
        } else {
        	return getValue().toString() ;
        }
        
    }
    
}
