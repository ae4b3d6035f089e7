// Stand-in for gotev's speech library (net.gotev:speech): see Speech.
package net.gotev.speech;

public class SpeechRecognitionNotAvailable extends Exception {
}
