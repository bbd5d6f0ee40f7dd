/*
 * Declares an empty class with no fields or methods.
 */
package com.alvolor.solitaireandroid.KaService.KaVote;

public class KaVoteDownloader {
}
