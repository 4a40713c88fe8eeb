/*
 * Immutable data for one activity list row, in the order it is read from the server packet.
 */
package com.solnonia.activity2;

final class ActivityEntry {

   final String title;
   final int id;
   final String name;
   final String subtitle;
   final String status;


   ActivityEntry(String title, int id, String name, String subtitle, String statusText) {
      this.title = title;
      this.id = id;
      this.name = name;
      this.subtitle = subtitle;
      this.status = statusText;
   }
}
