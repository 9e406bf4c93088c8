package app.voice
