/*
 * A serializable pair of a type name and an Integer ranking, with a no-argument constructor that
 * leaves both fields null.
 */
package com.valranix.alliance.service.type;

import java.io.Serializable;

public class RankedType implements Serializable {

   protected String typeName;
   protected Integer ranking;

   /** RankedType
     * 
     */
   public RankedType() {}


   /** RankedType
     * 
     */
   public RankedType(String aString, Integer aRanking) {

      typeName = aString;
      ranking = aRanking;
   }


   /** getTypeName
     * 
     */
   public String getTypeName() {
      return typeName;
   }

   /** setTypeName
     * 
     */
   public void setTypeName(String name) {
      typeName = name;
   }


   /** getRanking
     * 
     */
   public Integer getRanking() {
      return ranking;
   }


   /** setTypeName
     * 
     */
   public void setTypeName(Integer ranking) {
      // This Integer overload of setTypeName stores ranking and leaves typeName unchanged.
      this.ranking = ranking;
   }

}
