package ma.educapp.sarf

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** About the app: what it is and does. */
class ProposActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_propos)
    }
}
