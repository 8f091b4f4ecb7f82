package co.jalratec.youtubeandroidplayerapi;

public final class R {
}
