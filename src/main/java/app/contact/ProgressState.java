/*
 * Tracks rows read and rows already handed to the view during one load.
 */
package app.contact;

import com.uvc.SyncSignal;

class ProgressState {
   int itemCount;
   int lastReported;
   SyncSignal signal;

   ProgressState(SyncSignal signal) {
      this.signal = signal;
   }
}
