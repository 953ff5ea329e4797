// Stand-in for the Zopim chat log screen fragment (library not served by the registry). It shows
// nothing: the stand-in has no chat.
package com.zopim.android.sdk.chatlog;

import androidx.fragment.app.Fragment;

public class ZopimChatLogFragment extends Fragment {
}
