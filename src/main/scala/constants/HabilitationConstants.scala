/*
 * Defines the string codes for access rights, grouped by module, and builds them into Habilitation
 * values whose first argument is the module code and whose second and third are a right code and
 * its label key. Each module has a getter that returns a fresh List of its rights in a fixed
 * order. The observatory and aquadb rights are built from the logins of the users passed in.
 * getAll concatenates every group into one flat sequence, and its onCreate flag decides whether
 * the AGRI module entry and the AGRI rights are included.
 */
package constants

import fr.aquasys.daeau.user.model.{User, Habilitation}

/**
 * Right constants come in pairs: a code whose value is its own name, and a _LABEL key used as the
 * third Habilitation argument. Labels are not all unique; HYDRO_MODEL_LABEL and PIEZO_MODEL_LABEL
 * are both "models", so only the code separates those two rights.
 */
object HabilitationConstants {

  /**
   * Module codes, passed as the first argument of every Habilitation built here;
   * getModulesHabilitations also uses them as the right code.
   */
  val CARTO = "CARTO"
  val DISTRIBUTION = "DISTRIBUTION"
  val HYDRO = "HYDRO"
  val INSTALLATION = "INSTALLATION"
  val MAT = "MAT"
  val PIEZO = "PIEZO"
  val PLUVIO = "PLUVIO"
  val PRODUCTION = "PRODUCTION"
  val QUALITO = "QUALITO"
  val SITUATION = "SITUATION"
  val AGRI = "AGRI"
  val QAPTYS = "QAPTYS"
  val OBSERVATORY = "OBSERVATORY"
  val AQUADB = "AQUADB"
  val RESOURCE = "RESOURCE"
  val CATCHMENT = "CATCHMENT"
  val MOBILE = "MOBILE"

  /**
   * Map rights, consumed by getCartoHabilitation; CARTO has no _ALL entry in
   * getAllModuleHabilitations.
   */
  val CARTO_HYDRO = "CARTO_HYDRO"
  val CARTO_HYDRO_LABEL = "cartoHydro"
  val CARTO_HYDRO_HTML = "CARTO_HYDRO_HTML"
  val CARTO_HYDRO_HTML_LABEL = "cartoHydroHtml"
  val CARTO_PIEZO = "CARTO_PIEZO"
  val CARTO_PIEZO_LABEL = "cartoPiezo"
  val CARTO_PIEZO_HTML = "CARTO_PIEZO_HTML"
  val CARTO_PIEZO_HTML_LABEL = "cartoPiezoHtml"
  val CARTO_PIEZO_SIT = "CARTO_PIEZO_SIT"
  val CARTO_PIEZO_SIT_LABEL = "cartoPiezoSituation"
  val CARTO_PIEZO_SIT_MOY = "CARTO_PIEZO_SIT_MOY"
  val CARTO_PIEZO_SIT_MOY_LABEL = "cartoPiezoSituationMoyenne"
  val CARTO_PLUVIO = "CARTO_PLUVIO"
  val CARTO_PLUVIO_LABEL = "cartoPluvio"
  val CARTO_PLUVIO_HTML = "CARTO_PLUVIO_HTML"
  val CARTO_PLUVIO_HTML_LABEL = "cartoPluvioHtml"
  val CARTO_PLUVIO_SIT = "CARTO_PLUVIO_SIT"
  val CARTO_PLUVIO_SIT_LABEL = "cartoPluvioSituation"
  val CARTO_QUALITO = "CARTO_QUALITO"
  val CARTO_QUALITO_LABEL = "cartoQualito"
  val CARTO_QUALITO_HTML = "CARTO_QUALITO_HTML"
  val CARTO_QUALITO_HTML_LABEL = "cartoQualitoHtml"
  val CARTO_QUALITO_SIT = "CARTO_QUALITO_SIT"
  val CARTO_QUALITO_SIT_LABEL = "cartoQualitoSituation"

  /**
   * DISTRIBUTION has no list of fine-grained rights here, only this _ALL entry and its module
   * entry.
   */
  val DISTRIBUTION_ALL = "DISTRIBUTION_ALL"

  /**
   * HYDRO_ALL is used only in getAllModuleHabilitations; every other HYDRO_ code is listed in
   * getHydroHabilitation.
   */
  val HYDRO_ALL = "HYDRO_ALL"
  val HYDRO_BULLETINS = "HYDRO_BULLETINS"
  val HYDRO_BULLETINS_LABEL = "hydroBulletins"
  val HYDRO_DATA_CONSULT = "HYDRO_DATA_CONSULT"
  val HYDRO_DATA_CONSULT_LABEL = "hydroDataConsult"
  val HYDRO_DATA_MODIF = "HYDRO_DATA_MODIF"
  val HYDRO_DATA_MODIF_LABEL = "hydroDataModif"
  val HYDRO_FICHE_EDITION = "HYDRO_FICHE_EDITION"
  val HYDRO_FICHE_EDITION_LABEL = "hydroFicheEdition"
  val HYDRO_FICHE_EVENEMENT = "HYDRO_FICHE_EVENEMENT"
  val HYDRO_FICHE_EVENEMENT_LABEL = "hydroFicheEvenement"
  val HYDRO_FICHE_MODIF = "HYDRO_FICHE_MODIF"
  val HYDRO_FICHE_MODIF_LABEL = "hydroFicheModif"
  val HYDRO_FICHE_SUPPR = "HYDRO_FICHE_SUPPR"
  val HYDRO_FICHE_SUPPR_LABEL = "HydroFicheSupress"
  val HYDRO_IMPORT = "HYDRO_IMPORT"
  val HYDRO_IMPORT_LABEL = "hydroImport"
  val HYDRO_EXPORT = "HYDRO_EXPORT"
  val HYDRO_EXPORT_LABEL = "hydroExport"
  val HYDRO_JOURNAUX = "HYDRO_JOURNAUX"
  val HYDRO_JOURNAUX_LABEL = "hydroJournaux"
  val HYDRO_POMPAGES = "HYDRO_POMPAGES"
  val HYDRO_POMPAGES_LABEL = "hydroPompages"
  val HYDRO_SITUATIONS = "HYDRO_SITUATIONS"
  val HYDRO_SITUATIONS_LABEL = "hydroSituation"
  val HYDRO_SUPERPOSITION = "HYDRO_SUPERPOSITION"
  val HYDRO_SUPERPOSITION_LABEL = "hydroSuperposition"
  /**
   * Shares the label "models" with PIEZO_MODEL_LABEL.
   */
  val HYDRO_MODEL = "HYDRO_MODEL"
  val HYDRO_MODEL_LABEL = "models"

  /**
   * INSTALLATION appears only through this _ALL entry and its module entry.
   */
  val INSTALLATION_ALL = "INSTALLATION_ALL"

  /**
   * Equipment rights; unlike the other groups, these labels do not repeat the module prefix
   * (MAT_FOURNISSEURS maps to "contributors").
   */
  val MAT_BATTERIES = "MAT_BATTERIES"
  val MAT_BATTERIES_LABEL = "powerSupply"
  val MAT_CAPTEURS = "MAT_CAPTEURS"
  val MAT_CAPTEURS_LABEL = "sensor"
  val MAT_CENTRALES = "MAT_CENTRALES"
  val MAT_CENTRALES_LABEL = "central"
  val MAT_TELECOMS = "MAT_TELECOMS"
  val MAT_TELECOMS_LABEL = "telecom"
  val MAT_SIMS = "MAT_SIMS"
  val MAT_SIMS_LABEL = "sims"
  val MAT_CLES = "MAT_CLES"
  val MAT_CLES_LABEL = "key"
  val MAT_DIVERS = "MAT_DIVERS"
  val MAT_DIVERS_LABEL = "variousMateriel"
  val MAT_FOURNISSEURS = "MAT_FOURNISSEURS"
  val MAT_FOURNISSEURS_LABEL = "contributors"
  val MAT_MODEMS = "MAT_MODEMS"
  val MAT_MODEMS_LABEL = "modem"

  /**
   * PIEZO_ALL is used only in getAllModuleHabilitations, not in getPiezoHabilitation.
   */
  val PIEZO_ALL = "PIEZO_ALL"
  val PIEZO_AEP = "PIEZO_AEP"
  val PIEZO_AEP_LABEL = "piezoAep"
  val PIEZO_BANCARISATION = "PIEZO_BANCARISATION"
  val PIEZO_BANCARISATION_LABEL = "piezoBancarisation"
  val PIEZO_BULLETINS = "PIEZO_BULLETINS"
  val PIEZO_BULLETINS_LABEL = "piezoBulletins"
  val PIEZO_COURBES_REF = "PIEZO_COURBES_REF"
  val PIEZO_COURBES_REF_LABEL = "piezoCourbeRef"
  val PIEZO_DATA_CONSULT = "PIEZO_DATA_CONSULT"
  val PIEZO_DATA_CONSULT_LABEL = "piezoDataConsult"
  val PIEZO_DATA_MODIF = "PIEZO_DATA_MODIF"
  val PIEZO_DATA_MODIF_LABEL = "piezoDataModif"
  val PIEZO_DATA_TRAVAIL = "PIEZO_DATA_TRAVAIL"
  val PIEZO_DATA_TRAVAIL_LABEL = "piezoDataTravail"
  val PIEZO_EXPORT = "PIEZO_EXPORT"
  val PIEZO_EXPORT_LABEL = "piezoExport"
  val PIEZO_FICHE_EDITION = "PIEZO_FICHE_EDITION"
  val PIEZO_FICHE_EDITION_LABEL = "piezoFicheEdition"
  val PIEZO_FICHE_EVENEMENT = "PIEZO_FICHE_EVENEMENT"
  val PIEZO_FICHE_EVENEMENT_LABEL = "piezoFicheEvenement"
  val PIEZO_FICHE_MODIF = "PIEZO_FICHE_MODIF"
  val PIEZO_FICHE_MODIF_LABEL = "piezoFicheModif"
  val PIEZO_FICHE_SUPPR = "PIEZO_FICHE_SUPPR"
  val PIEZO_FICHE_SUPPR_LABEL = "piezoFicheSuppr"
  val PIEZO_IMPORT = "PIEZO_IMPORT"
  val PIEZO_IMPORT_LABEL = "piezoImport"
  val PIEZO_JOURNAUX = "PIEZO_JOURNAUX"
  val PIEZO_JOURNAUX_LABEL = "piezoJournaux"
  val PIEZO_RAPPORT = "PIEZO_RAPPORT"
  val PIEZO_RAPPORT_LABEL = "piezoRapport"
  val PIEZO_SITUATIONS = "PIEZO_SITUATIONS"
  val PIEZO_SITUATIONS_LABEL = "piezoSituations"
  /**
   * The label "mapSituations" carries no "piezo" prefix, unlike its neighbours.
   */
  val PIEZO_MAP_SITUATIONS = "PIEZO_MAP_SITUATIONS"
  val PIEZO_MAP_SITUATIONS_LABEL = "mapSituations"
  val PIEZO_SUPERPOSITION = "PIEZO_SUPERPOSITION"
  val PIEZO_SUPERPOSITION_LABEL = "piezoSuperposition"
  val PIEZO_VALIDATION = "PIEZO_VALIDATION"
  val PIEZO_VALIDATION_LABEL = "piezoValidation"
  val PIEZO_MODEL = "PIEZO_MODEL"
  val PIEZO_MODEL_LABEL = "models"

  /**
   * PLUVIO has no AEP, DATA_TRAVAIL or MAP_SITUATIONS counterpart to the PIEZO set, so its list is
   * four entries shorter.
   */
  val PLUVIO_ALL = "PLUVIO_ALL"
  val PLUVIO_BANCARISATION = "PLUVIO_BANCARISATION"
  val PLUVIO_BANCARISATION_LABEL = "pluvioBancarisation"
  val PLUVIO_BULLETINS = "PLUVIO_BULLETINS"
  val PLUVIO_BULLETINS_LABEL = "pluvioBulletins"
  val PLUVIO_COURBES_REF = "PLUVIO_COURBES_REF"
  val PLUVIO_COURBES_REF_LABEL = "pluvioCourbeRef"
  val PLUVIO_DATA_CONSULT = "PLUVIO_DATA_CONSULT"
  val PLUVIO_DATA_CONSULT_LABEL = "pluvioDataConsult"
  val PLUVIO_DATA_MODIF = "PLUVIO_DATA_MODIF"
  val PLUVIO_DATA_MODIF_LABEL = "pluvioDataModif"
  val PLUVIO_EXPORT = "PLUVIO_EXPORT"
  val PLUVIO_EXPORT_LABEL = "pluvioExport"
  val PLUVIO_FICHE_EDITION = "PLUVIO_FICHE_EDITION"
  val PLUVIO_FICHE_EDITION_LABEL = "pluvioFicheEdition"
  val PLUVIO_FICHE_EVENEMENT = "PLUVIO_FICHE_EVENEMENT"
  val PLUVIO_FICHE_EVENEMENT_LABEL = "pluvioFicheEvenement"
  val PLUVIO_FICHE_MODIF = "PLUVIO_FICHE_MODIF"
  val PLUVIO_FICHE_MODIF_LABEL = "pluvioFicheModif"
  val PLUVIO_FICHE_SUPPR = "PLUVIO_FICHE_SUPPR"
  val PLUVIO_FICHE_SUPPR_LABEL = "pluvioFicheSuppr"
  val PLUVIO_IMPORT = "PLUVIO_IMPORT"
  val PLUVIO_IMPORT_LABEL = "pluvioImport"
  val PLUVIO_JOURNAUX = "PLUVIO_JOURNAUX"
  val PLUVIO_JOURNAUX_LABEL = "pluvioJournaux"
  val PLUVIO_RAPPORT = "PLUVIO_RAPPORT"
  val PLUVIO_RAPPORT_LABEL = "pluvioRapport"
  val PLUVIO_SITUATIONS = "PLUVIO_SITUATIONS"
  val PLUVIO_SITUATIONS_LABEL = "pluvioSituation"
  val PLUVIO_SUPERPOSITION = "PLUVIO_SUPERPOSITION"
  val PLUVIO_SUPERPOSITION_LABEL = "pluvioSuperposition"
  val PLUVIO_VALIDATION = "PLUVIO_VALIDATION"
  val PLUVIO_VALIDATION_LABEL = "pluvioValidation"

  /**
   * PRODUCTION and RESOURCE, like DISTRIBUTION, appear only through _ALL and module entries.
   */
  val PRODUCTION_ALL = "PRODUCTION_ALL"

  val RESOURCE_ALL = "RESOURCE_ALL"

  val CATCHMENT_ALL = "CATCHMENT_ALL"

  /**
   * QUALITO has the largest group; QUALITO_ALL is kept out of getQualitoHabilitation.
   */
  val QUALITO_ALL = "QUALITO_ALL"
  val QUALITO_BANCARISATION = "QUALITO_BANCARISATION"
  val QUALITO_BANCARISATION_LABEL = "qualitoBancarisation"
  val QUALITO_BULLETINS = "QUALITO_BULLETINS"
  val QUALITO_BULLETINS_LABEL = "qualitoBulletins"
  val QUALITO_COURBES_REF = "QUALITO_COURBES_REF"
  val QUALITO_COURBES_REF_LABEL = "qualitoCourbesRef"
  val QUALITO_DATA_CONSULT = "QUALITO_DATA_CONSULT"
  val QUALITO_DATA_CONSULT_LABEL = "qualitoDataConsult"
  val QUALITO_DATA_MODIF = "QUALITO_DATA_MODIF"
  val QUALITO_DATA_MODIF_LABEL = "qualitoDataModif"
  val QUALITO_DEMANDES = "QUALITO_DEMANDES"
  val QUALITO_DEMANDES_LABEL = "qualitoDemandes"
  val QUALITO_EXPORT = "QUALITO_EXPORT"
  val QUALITO_EXPORT_LABEL = "qualitoExport"
  val QUALITO_FICHE_EDITION = "QUALITO_FICHE_EDITION"
  val QUALITO_FICHE_EDITION_LABEL = "qualitoFicheEdition"
  val QUALITO_FICHE_EVENEMENT = "QUALITO_FICHE_EVENEMENT"
  val QUALITO_FICHE_EVENEMENT_LABEL = "qualitoFicheEvenement"
  val QUALITO_FICHE_MODIF = "QUALITO_FICHE_MODIF"
  val QUALITO_FICHE_MODIF_LABEL = "qualitoFicheModif"
  val QUALITO_FICHE_SUPPR = "QUALITO_FICHE_SUPPR"
  val QUALITO_FICHE_SUPPR_LABEL = "qualitoFicheSuppr"
  val QUALITO_IMPORT = "QUALITO_IMPORT"
  val QUALITO_IMPORT_LABEL = "qualitoImport"
  val QUALITO_JOURNAUX = "QUALITO_JOURNAUX"
  val QUALITO_JOURNAUX_LABEL = "qualitoJournaux"
  val QUALITO_PRESELECTION = "QUALITO_PRESELECTION"
  val QUALITO_PRESELECTION_LABEL = "qualitoPreselection"
  val QUALITO_RAPPORT = "QUALITO_RAPPORT"
  val QUALITO_RAPPORT_LABEL = "qualitoRapport"
  val QUALITO_RECHERCHES = "QUALITO_RECHERCHES"
  val QUALITO_RECHERCHES_LABEL = "qualitoRecherches"
  val QUALITO_RESEAUX = "QUALITO_RESEAUX"
  val QUALITO_RESEAUX_LABEL = "qualitoReseaux"
  val QUALITO_SEUILS = "QUALITO_SEUILS"
  val QUALITO_SEUILS_LABEL = "qualitoSeuils"
  val QUALITO_SITUATIONS = "QUALITO_SITUATIONS"
  val QUALITO_SITUATIONS_LABEL = "qualitoSituation"
  val QUALITO_SUPERPOSITION = "QUALITO_SUPERPOSITION"
  val QUALITO_SUPERPOSITION_LABEL = "qualitoSuperposition"
  val QUALITO_VALIDATION = "QUALITO_VALIDATION"
  val QUALITO_VALIDATION_LABEL = "qualitoValidation"
  val QUALITO_PHYSICO_CHIMIQUE = "QUALITO_PHYSICO_CHIMIQUE"
  val QUALITO_PHYSICO_CHIMIQUE_LABEL = "qualitoPhysicoChimique"
  val QUALITO_HYDROBIOLOGIQUE = "QUALITO_HYDROBIOLOGIQUE"
  val QUALITO_HYDROBIOLOGIQUE_LABEL = "qualitoHydrobiologique"

  /**
   * SITUATION_ALL goes to getAllModuleHabilitations; the other SITUATION_ codes feed
   * getSituationHabilitation.
   */
  val SITUATION_ALL = "SITUATION_ALL"
  val SITUATION_MONITORING = "SITUATION_MONITORING"
  val SITUATION_MONITORING_LABEL = "situationMonitoring"
  val SITUATION_MANAGEMENT = "SITUATION_MANAGEMENT"
  val SITUATION_MANAGEMENT_LABEL = "situationManagement"
  val SITUATION_POLLUTION = "SITUATION_POLLUTION"
  val SITUATION_POLLUTION_LABEL = "situationPollution"
  val SITUATION_FLOOD = "SITUATION_FLOOD"
  val SITUATION_FLOOD_LABEL = "situationFlood"
  val SITUATION_DIAGNOSTIC_FORAGE = "SITUATION_DIAGNOSTIC_FORAGE"
  val SITUATION_DIAGNOSTIC_FORAGE_LABEL = "situationDiagnosticForage"
  val SITUATION_THEME = "SITUATION_THEME"
  val SITUATION_THEME_LABEL = "situationDisplayTheme"

  /**
   * AGRI_SURVEYS and AGRI_TERRITORY use labels unrelated to their codes ("planning", "steering").
   */
  val AGRI_DOCUMENTS = "AGRI_DOCUMENTS"
  val AGRI_DOCUMENTS_LABEL = "agriDocuments"
  val AGRI_SURVEYS = "AGRI_SURVEYS"
  val AGRI_SURVEYS_LABEL = "planning"
  val AGRI_TERRITORY = "AGRI_TERRITORY"
  /**
   * AGRI_RSEAU has no _LABEL constant; its label is written inline in getAgriHabilitation.
   */
  val AGRI_RSEAU = "AGRI_RSEAU"
  val AGRI_TERRITORY_LABEL = "steering"

  /**
   * Builds a new six-element List on each call, in the order of the cons chain, all under the
   * SITUATION module.
   */
  def getSituationHabilitation: Seq[Habilitation] = {
    Habilitation(SITUATION, SITUATION_MONITORING, SITUATION_MONITORING_LABEL) ::
      Habilitation(SITUATION, SITUATION_MANAGEMENT, SITUATION_MANAGEMENT_LABEL) ::
      Habilitation(SITUATION, SITUATION_POLLUTION, SITUATION_POLLUTION_LABEL) ::
      Habilitation(SITUATION, SITUATION_FLOOD, SITUATION_FLOOD_LABEL) ::
      Habilitation(SITUATION, SITUATION_DIAGNOSTIC_FORAGE, SITUATION_DIAGNOSTIC_FORAGE_LABEL) ::
      Habilitation(SITUATION, SITUATION_THEME, SITUATION_THEME_LABEL) :: Nil
  }

  /**
   * Twelve map rights, each paired with its label, all under CARTO.
   */
  def getCartoHabilitation: Seq[Habilitation] = {
    Habilitation(CARTO, CARTO_HYDRO, CARTO_HYDRO_LABEL) ::
      Habilitation(CARTO, CARTO_HYDRO_HTML, CARTO_HYDRO_HTML_LABEL) ::
      Habilitation(CARTO, CARTO_PIEZO, CARTO_PIEZO_LABEL) ::
      Habilitation(CARTO, CARTO_PIEZO_HTML, CARTO_PIEZO_HTML_LABEL) ::
      Habilitation(CARTO, CARTO_PIEZO_SIT, CARTO_PIEZO_SIT_LABEL) ::
      Habilitation(CARTO, CARTO_PIEZO_SIT_MOY, CARTO_PIEZO_SIT_MOY_LABEL) ::
      Habilitation(CARTO, CARTO_PLUVIO, CARTO_PLUVIO_LABEL) ::
      Habilitation(CARTO, CARTO_PLUVIO_HTML, CARTO_PLUVIO_HTML_LABEL) ::
      Habilitation(CARTO, CARTO_PLUVIO_SIT, CARTO_PLUVIO_SIT_LABEL) ::
      Habilitation(CARTO, CARTO_QUALITO, CARTO_QUALITO_LABEL) ::
      Habilitation(CARTO, CARTO_QUALITO_HTML, CARTO_QUALITO_HTML_LABEL) ::
      Habilitation(CARTO, CARTO_QUALITO_SIT, CARTO_QUALITO_SIT_LABEL) :: Nil
  }

  /**
   * Fourteen HYDRO rights; HYDRO_ALL is left out because getAllModuleHabilitations supplies it.
   */
  def getHydroHabilitation: Seq[Habilitation] = {
    Habilitation(HYDRO, HYDRO_BULLETINS, HYDRO_BULLETINS_LABEL) ::
      Habilitation(HYDRO, HYDRO_DATA_CONSULT, HYDRO_DATA_CONSULT_LABEL) ::
      Habilitation(HYDRO, HYDRO_DATA_MODIF, HYDRO_DATA_MODIF_LABEL) ::
      Habilitation(HYDRO, HYDRO_FICHE_EDITION, HYDRO_FICHE_EDITION_LABEL) ::
      Habilitation(HYDRO, HYDRO_FICHE_EVENEMENT, HYDRO_FICHE_EVENEMENT_LABEL) ::
      Habilitation(HYDRO, HYDRO_FICHE_MODIF, HYDRO_FICHE_MODIF_LABEL) ::
      Habilitation(HYDRO, HYDRO_FICHE_SUPPR, HYDRO_FICHE_SUPPR_LABEL) ::
      Habilitation(HYDRO, HYDRO_IMPORT, HYDRO_IMPORT_LABEL) ::
      Habilitation(HYDRO, HYDRO_EXPORT, HYDRO_EXPORT_LABEL) ::
      Habilitation(HYDRO, HYDRO_JOURNAUX, HYDRO_JOURNAUX_LABEL) ::
      Habilitation(HYDRO, HYDRO_POMPAGES, HYDRO_POMPAGES_LABEL) ::
      Habilitation(HYDRO, HYDRO_SITUATIONS, HYDRO_SITUATIONS_LABEL) ::
      Habilitation(HYDRO, HYDRO_SUPERPOSITION, HYDRO_SUPERPOSITION_LABEL) ::
      Habilitation(HYDRO, HYDRO_MODEL, HYDRO_MODEL_LABEL) :: Nil
  }

  /**
   * Nine equipment rights under MAT; MAT has no _ALL entry, only its module entry.
   */
  def getMaterielHabilitation: Seq[Habilitation] = {
    Habilitation(MAT, MAT_BATTERIES, MAT_BATTERIES_LABEL) ::
      Habilitation(MAT, MAT_CAPTEURS, MAT_CAPTEURS_LABEL) ::
      Habilitation(MAT, MAT_CENTRALES, MAT_CENTRALES_LABEL) ::
      Habilitation(MAT, MAT_TELECOMS, MAT_TELECOMS_LABEL) ::
      Habilitation(MAT, MAT_SIMS, MAT_SIMS_LABEL) ::
      Habilitation(MAT, MAT_CLES, MAT_CLES_LABEL) ::
      Habilitation(MAT, MAT_DIVERS, MAT_DIVERS_LABEL) ::
      Habilitation(MAT, MAT_FOURNISSEURS, MAT_FOURNISSEURS_LABEL) ::
      Habilitation(MAT, MAT_MODEMS, MAT_MODEMS_LABEL) :: Nil
  }

  /**
   * Twenty PIEZO rights in the order they are listed.
   */
  def getPiezoHabilitation: Seq[Habilitation] = {
    Habilitation(PIEZO, PIEZO_AEP, PIEZO_AEP_LABEL) ::
      Habilitation(PIEZO, PIEZO_BANCARISATION, PIEZO_BANCARISATION_LABEL) ::
      Habilitation(PIEZO, PIEZO_BULLETINS, PIEZO_BULLETINS_LABEL) ::
      Habilitation(PIEZO, PIEZO_COURBES_REF, PIEZO_COURBES_REF_LABEL) ::
      Habilitation(PIEZO, PIEZO_DATA_CONSULT, PIEZO_DATA_CONSULT_LABEL) ::
      Habilitation(PIEZO, PIEZO_DATA_MODIF, PIEZO_DATA_MODIF_LABEL) ::
      Habilitation(PIEZO, PIEZO_DATA_TRAVAIL, PIEZO_DATA_TRAVAIL_LABEL) ::
      Habilitation(PIEZO, PIEZO_EXPORT, PIEZO_EXPORT_LABEL) ::
      Habilitation(PIEZO, PIEZO_FICHE_EDITION, PIEZO_FICHE_EDITION_LABEL) ::
      Habilitation(PIEZO, PIEZO_FICHE_EVENEMENT, PIEZO_FICHE_EVENEMENT_LABEL) ::
      Habilitation(PIEZO, PIEZO_FICHE_MODIF, PIEZO_FICHE_MODIF_LABEL) ::
      Habilitation(PIEZO, PIEZO_FICHE_SUPPR, PIEZO_FICHE_SUPPR_LABEL) ::
      Habilitation(PIEZO, PIEZO_IMPORT, PIEZO_IMPORT_LABEL) ::
      Habilitation(PIEZO, PIEZO_JOURNAUX, PIEZO_JOURNAUX_LABEL) ::
      Habilitation(PIEZO, PIEZO_RAPPORT, PIEZO_RAPPORT_LABEL) ::
      Habilitation(PIEZO, PIEZO_SITUATIONS, PIEZO_SITUATIONS_LABEL) ::
      Habilitation(PIEZO, PIEZO_MAP_SITUATIONS, PIEZO_MAP_SITUATIONS_LABEL) ::
      Habilitation(PIEZO, PIEZO_SUPERPOSITION, PIEZO_SUPERPOSITION_LABEL) ::
      Habilitation(PIEZO, PIEZO_VALIDATION, PIEZO_VALIDATION_LABEL) ::
      Habilitation(PIEZO, PIEZO_MODEL, PIEZO_MODEL_LABEL) :: Nil
  }

  /**
   * Sixteen PLUVIO rights, built the same way as the PIEZO list.
   */
  def getPluvioHabilitation: Seq[Habilitation] = {
    Habilitation(PLUVIO, PLUVIO_BANCARISATION, PLUVIO_BANCARISATION_LABEL) ::
      Habilitation(PLUVIO, PLUVIO_BULLETINS, PLUVIO_BULLETINS_LABEL) ::
      Habilitation(PLUVIO, PLUVIO_COURBES_REF, PLUVIO_COURBES_REF_LABEL) ::
      Habilitation(PLUVIO, PLUVIO_DATA_CONSULT, PLUVIO_DATA_CONSULT_LABEL) ::
      Habilitation(PLUVIO, PLUVIO_DATA_MODIF, PLUVIO_DATA_MODIF_LABEL) ::
      Habilitation(PLUVIO, PLUVIO_EXPORT, PLUVIO_EXPORT_LABEL) ::
      Habilitation(PLUVIO, PLUVIO_FICHE_EDITION, PLUVIO_FICHE_EDITION_LABEL) ::
      Habilitation(PLUVIO, PLUVIO_FICHE_EVENEMENT, PLUVIO_FICHE_EVENEMENT_LABEL) ::
      Habilitation(PLUVIO, PLUVIO_FICHE_MODIF, PLUVIO_FICHE_MODIF_LABEL) ::
      Habilitation(PLUVIO, PLUVIO_FICHE_SUPPR, PLUVIO_FICHE_SUPPR_LABEL) ::
      Habilitation(PLUVIO, PLUVIO_IMPORT, PLUVIO_IMPORT_LABEL) ::
      Habilitation(PLUVIO, PLUVIO_JOURNAUX, PLUVIO_JOURNAUX_LABEL) ::
      Habilitation(PLUVIO, PLUVIO_RAPPORT, PLUVIO_RAPPORT_LABEL) ::
      Habilitation(PLUVIO, PLUVIO_SITUATIONS, PLUVIO_SITUATIONS_LABEL) ::
      Habilitation(PLUVIO, PLUVIO_SUPERPOSITION, PLUVIO_SUPERPOSITION_LABEL) ::
      Habilitation(PLUVIO, PLUVIO_VALIDATION, PLUVIO_VALIDATION_LABEL) :: Nil
  }

  /**
   * Twenty-three QUALITO rights; the last two entries are the physico-chemical and hydrobiological
   * rights.
   */
  def getQualitoHabilitation: Seq[Habilitation] = {
    Habilitation(QUALITO, QUALITO_BANCARISATION, QUALITO_BANCARISATION_LABEL) ::
      Habilitation(QUALITO, QUALITO_BULLETINS, QUALITO_BULLETINS_LABEL) ::
      Habilitation(QUALITO, QUALITO_COURBES_REF, QUALITO_COURBES_REF_LABEL) ::
      Habilitation(QUALITO, QUALITO_DATA_CONSULT, QUALITO_DATA_CONSULT_LABEL) ::
      Habilitation(QUALITO, QUALITO_DATA_MODIF, QUALITO_DATA_MODIF_LABEL) ::
      Habilitation(QUALITO, QUALITO_DEMANDES, QUALITO_DEMANDES_LABEL) ::
      Habilitation(QUALITO, QUALITO_EXPORT, QUALITO_EXPORT_LABEL) ::
      Habilitation(QUALITO, QUALITO_FICHE_EDITION, QUALITO_FICHE_EDITION_LABEL) ::
      Habilitation(QUALITO, QUALITO_FICHE_EVENEMENT, QUALITO_FICHE_EVENEMENT_LABEL) ::
      Habilitation(QUALITO, QUALITO_FICHE_MODIF, QUALITO_FICHE_MODIF_LABEL) ::
      Habilitation(QUALITO, QUALITO_FICHE_SUPPR, QUALITO_FICHE_SUPPR_LABEL) ::
      Habilitation(QUALITO, QUALITO_IMPORT, QUALITO_IMPORT_LABEL) ::
      Habilitation(QUALITO, QUALITO_JOURNAUX, QUALITO_JOURNAUX_LABEL) ::
      Habilitation(QUALITO, QUALITO_PRESELECTION, QUALITO_PRESELECTION_LABEL) ::
      Habilitation(QUALITO, QUALITO_RAPPORT, QUALITO_RAPPORT_LABEL) ::
      Habilitation(QUALITO, QUALITO_RECHERCHES, QUALITO_RECHERCHES_LABEL) ::
      Habilitation(QUALITO, QUALITO_RESEAUX, QUALITO_RESEAUX_LABEL) ::
      Habilitation(QUALITO, QUALITO_SEUILS, QUALITO_SEUILS_LABEL) ::
      Habilitation(QUALITO, QUALITO_SITUATIONS, QUALITO_SITUATIONS_LABEL) ::
      Habilitation(QUALITO, QUALITO_SUPERPOSITION, QUALITO_SUPERPOSITION_LABEL) ::
      Habilitation(QUALITO, QUALITO_VALIDATION, QUALITO_VALIDATION_LABEL) ::
      Habilitation(QUALITO, QUALITO_PHYSICO_CHIMIQUE, QUALITO_PHYSICO_CHIMIQUE_LABEL) ::
      Habilitation(QUALITO, QUALITO_HYDROBIOLOGIQUE, QUALITO_HYDROBIOLOGIQUE_LABEL) ::  Nil
  }

  /**
   * Four AGRI rights. getAll appends them only when onCreate is not Some(true).
   */
  def getAgriHabilitation: Seq[Habilitation] = {
    Habilitation(AGRI, AGRI_DOCUMENTS, AGRI_DOCUMENTS_LABEL) ::
      Habilitation(AGRI, AGRI_SURVEYS, AGRI_SURVEYS_LABEL) ::
      Habilitation(AGRI, AGRI_RSEAU, "RSEau") ::
      Habilitation(AGRI, AGRI_TERRITORY, AGRI_TERRITORY_LABEL) :: Nil
  }

  /**
   * Makes one OBSERVATORY right per user passed in, using the login as both code and label. The
   * result keeps the input order and has the same length: an empty input gives an empty result,
   * and a repeated login gives repeated entries. The return type is inferred from the map.
   */
  def getObservatoryHabilitation(listShadowUsers: Seq[User]) = {
    listShadowUsers.map { shadowUser =>
      // The login is both code and label, so a login equal to another code in this object would
      // yield two entries with the same code under different modules.
      Habilitation(OBSERVATORY, shadowUser.login, shadowUser.login)
    }
  }

  /**
   * Same construction as getObservatoryHabilitation, with AQUADB as the module; getAll calls both
   * with the same user list, so each user contributes two entries.
   */
  def getAquadbHabilitation(listShadowUsers: Seq[User]) = {
    listShadowUsers.map { shadowUser =>
      Habilitation(AQUADB, shadowUser.login, shadowUser.login)
    }
  }

  /**
   * Three MOBILE rights whose codes are inline literals and whose labels are empty strings.
   */
  def getMobileHabilitation: Seq[Habilitation] = {
    // "QAPTYS" here is a literal code under MOBILE, separate from the QAPTYS module entry built in
    // getModulesHabilitations.
    Habilitation(MOBILE, "QAPTYS", "") ::
      Habilitation(MOBILE, "IRYQUA", "") ::
      Habilitation(MOBILE, "FONTODEVIVO", "") :: Nil
  }

  /**
   * One "_ALL" right per module, all with empty labels: HYDRO, PIEZO, PLUVIO, QUALITO,
   * INSTALLATION, DISTRIBUTION, PRODUCTION, SITUATION and RESOURCE, nine entries in total.
   */
  def getAllModuleHabilitations: Seq[Habilitation] = {
    Habilitation(HYDRO, HYDRO_ALL, "") ::
      Habilitation(PIEZO, PIEZO_ALL, "") ::
      Habilitation(PLUVIO, PLUVIO_ALL, "") ::
      Habilitation(QUALITO, QUALITO_ALL, "") ::
      Habilitation(INSTALLATION, INSTALLATION_ALL, "") ::
      Habilitation(DISTRIBUTION, DISTRIBUTION_ALL, "") ::
      Habilitation(PRODUCTION, PRODUCTION_ALL, "") ::
      Habilitation(SITUATION, SITUATION_ALL, "") ::
      Habilitation(RESOURCE, RESOURCE_ALL, "") :: Nil
  }

  /**
   * Module-level rights, in which the code equals the module code. There are thirteen fixed
   * entries; the AGRI module entry is added as the fourteenth unless onCreate is Some(true).
   */
  def getModulesHabilitations(onCreate: Option[Boolean]): Seq[Habilitation] = {
    // Holds the thirteen entries common to both branches below.
    val modules = Habilitation(HYDRO, HYDRO, "") ::
      Habilitation(PIEZO, PIEZO, "") ::
      Habilitation(PLUVIO, PLUVIO, "") ::
      Habilitation(QUALITO, QUALITO, "") ::
      Habilitation(INSTALLATION, INSTALLATION, "") ::
      Habilitation(DISTRIBUTION, DISTRIBUTION, "") ::
      Habilitation(PRODUCTION, PRODUCTION, "") ::
      Habilitation(MAT, MAT, "") ::
      Habilitation(SITUATION, SITUATION, "") ::
      Habilitation(QAPTYS, QAPTYS, "") ::
      Habilitation(OBSERVATORY, OBSERVATORY, "") ::
      Habilitation(AQUADB, AQUADB, "") ::
      Habilitation(RESOURCE, RESOURCE, "") :: Nil

    // getOrElse(false) treats None like Some(false), so the default call adds AGRI. Flattening the
    // two-element list of lists is the same as appending the AGRI entry at the end: None gives 14
    // entries, Some(true) gives 13.
    if(!onCreate.getOrElse(false)) {
      (modules :: (Habilitation(AGRI, AGRI, "") :: Nil) :: Nil).flatten
    } else modules
  }

  /**
   * Concatenates the groups in the order listed, without removing duplicates. The seven fixed
   * groups give 12+14+9+20+16+23+6 = 100 entries; then come 2 per shadow user, 3 mobile, 9 _ALL
   * entries and 13 or 14 module entries. With two users and onCreate = None, that is 100+4+3+9+14
   * = 130 before the AGRI rights.
   */
  def getAll(listShadowUsers: Seq[User], onCreate: Option[Boolean] = None): Seq[Habilitation] = {
    val allHabs = (
      getCartoHabilitation ::
        getHydroHabilitation ::
        getMaterielHabilitation ::
        getPiezoHabilitation ::
        getPluvioHabilitation ::
        getQualitoHabilitation ::
        getSituationHabilitation ::
        getObservatoryHabilitation(listShadowUsers) ::
        getAquadbHabilitation(listShadowUsers) ::
        getMobileHabilitation ::
        getAllModuleHabilitations ::
        getModulesHabilitations(onCreate) :: Nil).flatten

    // The same onCreate test as in getModulesHabilitations, so the AGRI module entry and the four
    // AGRI rights are either both present or both absent. In the example above, None gives 130+4 =
    // 134 entries, and Some(true) gives 100+4+3+9+13 = 129.
    if(!onCreate.getOrElse(false)) {
      (allHabs :: getAgriHabilitation :: Nil).flatten
    } else allHabs
  }
}
