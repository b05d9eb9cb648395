package android.app.content.ad

/** The page of a third-party game: its intent carries isThirdGame and no bridge. */
class ThirdWebPage : ShowAdPage()
