package com.drarorel.jira.plugin.customfield.helpers;

import com.drarorel.jira.plugin.util.DateUtil;
import com.drarorel.jira.plugin.util.Outage;

import java.util.ArrayList;

/**
 * The purpose of this customfield is to enable to a visual language to register multiple outages in the same form.
 * The general structure of the value is usually something like this:
 *
 * 21/10/2009 18:37|21/10/2009 18:37|This is a comment;21/10/2009 18:37|21/10/2009 18:37|Another comment;
 *
 * */
public class MultipleOutageHelper {

    private static String RowSeparator = ";";
    private static String ColumnSeparator = "\\|";

    public static ArrayList<Outage> parseOutage(String outage) {
       ArrayList<Outage> outageList = new ArrayList<Outage>();
       Outage singleOutage = null;

       // null = not valid, 0 outage: not null but 0 lenght
       if((outage != null)&&(outage.indexOf(RowSeparator) > 0)){
           String[] rows = outage.split(RowSeparator);

           for(String row : rows){
               String[] splitrow = row.split(ColumnSeparator, -1);
               try{
                   singleOutage = new Outage();
                   singleOutage.setStart(DateUtil.convertDBDate(splitrow[0]));
                   if(splitrow[1].length() > 1)
                       singleOutage.setEnd(DateUtil.convertDBDate(splitrow[1]));
                   
                   outageList.add(singleOutage);
               }catch (Exception e){
                   return null;
               }
           }
       }else{
           if(outage == null)
               return null;
           else{
               String[] splitrow = outage.split(ColumnSeparator, -1);
                try{
                   singleOutage = new Outage();
                   singleOutage.setStart(DateUtil.convertDBDate(splitrow[0]));
                  if(splitrow[1].length() > 1)
                        singleOutage.setEnd(DateUtil.convertDBDate(splitrow[1]));
  
                   outageList.add(singleOutage);
               }catch (Exception e){
                   return null;
               }
           }
       }
       return outageList;
    }
}
