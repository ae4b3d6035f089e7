// Stand-in for gotev's speech library (net.gotev:speech): see Speech. The platform recogniser has
// no separate "voice typing disabled" state, so this stand-in never throws it.
package net.gotev.speech;

public class GoogleVoiceTypingDisabledException extends Exception {
}
