package ma.educapp.sarf

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** The privacy policy: what the app keeps (nothing personal) and that it shows ads. */
class PrivacyPolicyActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
    }
}
